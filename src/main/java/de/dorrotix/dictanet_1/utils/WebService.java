package de.dorrotix.dictanet_1.utils;

import android.os.Build;

import de.dorrotix.jHelper.XMLHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Die Klasse vereint alle Webservice Funktionen, welche zur Unterstützung der Synchronisation, Freischaltung und Authentifizierung bereitgestellt werden.<br>
 * Result Objekte, wie die RMOResult Klasse, beinhalten die Ergebnisse der Webservice Kommunikation.
 */
public class WebService {

    private String NAMESPACE = "http://www.soap-provider.example";

    private String BASE_URL = "https://www.soap-provider.example/rae_net/store/ws/abo_funcs.asmx?WSDL";

    private String SOAP_ACTION = "http://www.soap-provider.example/";

    /**
     * request, envelope and resultsRequestSOAP are instance fields that every func_ method
     * overwrites. One WebService instance should therefore run only one call at a time, or one
     * call's request can replace another's.
     */
    private SoapObject request;

    private SoapSerializationEnvelope envelope;

    private SoapPrimitive resultsRequestSOAP;

    public static class Product {
        /**
         * Produktkürzel im Webservice
         */
        public static String DNAPPRAM = "DNAPPRAM";
    }

    /**
     * Prüft ob im Webservice das gewünschte Produkt für den übermittelten Nutzer aktiviert ist.
     *
     * @param userNmb Nutzernummer
     * @param userPwd Nutzerpasswort
     * @param product Webservice Produkt Kürzel
     * @return RMOResult
     */
    public RMOResult func_IstProduktAktiv(String userNmb, String userPwd, String product) {
        RMOResult result = new RMOResult();

        request = new SoapObject(NAMESPACE, "IstProduktAktiv");

        // Add a property to the request object.

        request.addProperty("sProduktKuerzel", product);
        request.addProperty("Nutzerkennung", userNmb);
        request.addProperty("sPW", userPwd);

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 write the parameters in the namespace form that ASP.NET .asmx
        // services expect. Without it the service may not see the property values.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        //SoapRequest Eigenschaft
        HttpTransportSE transport = new HttpTransportSE(BASE_URL);

        try {
            transport.call(SOAP_ACTION + "IstProduktAktiv", envelope);
            // getResponse() must return a SoapPrimitive here. Any other response type throws
            // ClassCastException, which neither catch block handles.
            resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();

            //XML-Helfer parst die Antwort. Das XML Objekt starten wir auf dem Root Node namens ANTWORT
            XmlPullParser parser = XMLHelper.getParser(resultsRequestSOAP.toString(), "ANTWORT");

            int eventType = parser.getEventType();
            String currentText = "";
            RMOResult.Device device = null;

            // Das Dokumentenende (EndDocument) als Bedingung für die Schleife,
            // beächte die Negierung der Bedingung
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName() is only used for START_TAG and END_TAG; for TEXT events it has no tag
                // name.
                String name = parser.getName();
                switch (eventType) {
                    // Start Tag des Elements (hier: mit dem Namen Geräte)
                    case XmlPullParser.START_TAG:
                        // Knoten (Startelement) mit dem Namen Geräte
                        if(name.equals("GERAET"))
                            device = new RMOResult.Device();
                        // Clearing the text on every start tag lets an empty element such as
                        // <KDNR></KDNR> yield "" instead of the text of the previous element.
                        currentText = "";
                        break;
                    // Ende des Tags für das Element (hier: Geräte), wir zeigen alle möglichen Auswahlpfade auf
                    case XmlPullParser.END_TAG:
                        // Only BENUTZERNR is matched case-sensitively; the other result tags use
                        // equalsIgnoreCase. These result-level tags are checked before the device
                        // branch, so a CODE element inside GERAET sets the result's device status,
                        // not the device. AKTIVEPRODUKTE is split on ";": "DNAPPRAM;X" becomes
                        // [DNAPPRAM, X], a trailing ";" adds no empty entry, and an empty text
                        // gives a one-element list holding "". PRODUKT_AKTIV is true only for the
                        // text "true" in any case, so "1" gives false. ANZAHL_LIZENZEN goes
                        // through Integer.valueOf, which throws NumberFormatException on
                        // non-numeric or empty text; that exception is not caught here.
                        if(name.equals("BENUTZERNR"))
                            result.setUserNumber(currentText);
                        else if(name.equalsIgnoreCase("KDNR"))
                            result.setCustomerNumber(currentText);
                        else if(name.equalsIgnoreCase("CODE"))
                            result.setDeviceStatus(currentText);
                        else if(name.equalsIgnoreCase("AKTIVEPRODUKTE"))
                            result.setProducts(new ArrayList<String>(Arrays.asList(currentText.split(";"))));
                        else if(name.equalsIgnoreCase("PRODUKT_AKTIV"))
                            result.setProductActive(Boolean.valueOf(currentText));
                        else if(name.equalsIgnoreCase("ANZAHL_LIZENZEN"))
                            result.setLicenceCount(Integer.valueOf(currentText));
                        else if(device != null) {
                            // Device fields are only recorded between a GERAET start and end tag,
                            // because device is null outside them. Tags with these names elsewhere
                            // in the answer are ignored.
                            switch (name) {
                                case "DATENSATZID":
                                    device.setDataID(Integer.valueOf(currentText));
                                    break;
                                case "GERAETEID":
                                    device.setID(XMLHelper.clearCDATA(currentText));
                                    break;
                                case "GERAETEIDCODE":
                                    device.setIDCode(XMLHelper.clearCDATA(currentText));
                                    break;
                                case "GERAETENAME":
                                    device.setName(XMLHelper.clearCDATA(currentText));
                                    break;
                                case "GERAETETYP":
                                    device.setType(XMLHelper.clearCDATA(currentText));
                                    break;
                                case "PRODUKT":
                                    device.setProduct(XMLHelper.clearCDATA(currentText));
                                    break;
                                case "REGZEITPUNKT":
                                    device.setRegistrationDate(currentText);
                                    break;
                                case "LETZTEAENDERUNG":
                                    device.setUpdateDate(currentText);
                                    break;
                                case "GERAET":
                                    // The device is added only when its closing GERAET tag
                                    // arrives. If the answer ends before that tag, the device is
                                    // dropped.
                                    result.getDevices().add(device);

                                    // Reset so that tags after this device cannot write into an
                                    // object already in the list.
                                    device = null;
                                    break;
                            }
                        }
                        break;
                    // Inhalt des Elements (hier: Daten zwischen START TAG Geraet und Ende Geraet
                    case XmlPullParser.TEXT:
                        currentText = parser.getText();
                        break;
                    // Standard Anweisungen (Actions)
                    default:
                        break;
                }

                eventType = parser.next();
            }

            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Only transport and parser errors end up here. Callers must treat null as "no answer",
        // while a non-null result may still have empty fields.
        return null;
    }

    /**
     * RMOResult Wrapper Objekt für Webservice Funktionen
     *
     * @see #func_IstProduktAktiv(String, String, String)
     * @see #func_LeseNutzerInfosMitKdNrErweitert2(String, String, String, String)
     */
    public static class RMOResult {
        /**
         * Fields stay null, false or 0 when the answer lacks the matching tag. The constructor
         * only guarantees that devices is never null.
         */
        String userNumber, customerNumber, deviceStatus;
        ArrayList<String> products;
        boolean productActive;
        int licenceCount;
        ArrayList<Device> devices;

        /**
         * The package-private constructor means RMOResult objects are created by the parsers in
         * this package, not by callers.
         */
        RMOResult() {
            productActive = false;
            licenceCount = 0;
            devices = new ArrayList<>();
        }

        public void setUserNumber(String userNumber) {
            this.userNumber = userNumber;
        }
        public String getUserNumber() {
            return userNumber;
        }

        public void setCustomerNumber(String customerNumber) {
            this.customerNumber = customerNumber;
        }
        public String getCustomerNumber() {
            return customerNumber;
        }

        public void setDeviceStatus(String deviceStatus) {
            this.deviceStatus = deviceStatus;
        }
        public String getDeviceStatus() {
            return deviceStatus;
        }

        public void setProducts(ArrayList<String> products) {
            this.products = products;
        }

        public void setProductActive(boolean productActive) {
            this.productActive = productActive;
        }
        public boolean getProductActive() {
            return productActive;
        }

        public void setLicenceCount(int licenceCount) {
            this.licenceCount = licenceCount;
        }
        public int getLicenceCount() {
            return licenceCount;
        }

        public ArrayList<Device> getDevices() {
            return devices;
        }

        /**
         * Wrapper für Geräte aus der Web Service Antwort
         */
        public static class Device {
            /**
             * Filled only by the parsers in WebService. dataID stays 0 if DATENSATZID is missing.
             */
            int dataID;
            String deviceID, deviceIDCode, deviceName, deviceType, product, registrationDate, updateDate;

            Device() {}

            void setDataID(int dataID) {
                this.dataID = dataID;
            }

            void setID(String deviceID) {
                this.deviceID = deviceID;
            }
            public String getID() { return deviceID; }

            void setIDCode(String deviceIDCode) {
                this.deviceIDCode = deviceIDCode;
            }

            void setName(String deviceName) {
                this.deviceName = deviceName;
            }

            void setType(String deviceType) {
                this.deviceType = deviceType;
            }

            void setProduct(String product) {
                this.product = product;
            }

            void setRegistrationDate(String registrationDate) {
                this.registrationDate = registrationDate;
            }

            void setUpdateDate(String updateDate) {
                this.updateDate = updateDate;
            }
        }
    }

    /**
     * Sucht unter der übergebenen Kundennummer, Nutzernummer & Passwort, sowie Produktkürzel nach Informationen und dazu gehörigen Geräten.
     *
     * @param customerNmb Kundennummer
     * @param userNmb Nutzernummer
     * @param userPwd Nutzerpasswort
     * @param product Webservice Produkt Kürzel
     * @return RMOResult
     */
    public RMOResult func_LeseNutzerInfosMitKdNrErweitert2(String customerNmb, String userNmb, String userPwd, String product) {
        RMOResult result = new RMOResult();

	    request = new SoapObject(NAMESPACE, "LeseNutzerInfosMitKdNrErweitert2");
        request.addProperty("Nutzerkennung_oder_Email", userNmb);
        request.addProperty("sPW", userPwd);
        // Customer numbers are sent with "/" in place of "-": "123-45" becomes "123/45". A null
        // customerNmb throws NullPointerException before any request is sent.
        request.addProperty("sKdNr", customerNmb.replace("-","/"));
        request.addProperty("sProduktKuerzel", product);
        request.addProperty("sGeraeteId", Settings_Manager.getInstance().getDeviceID());
        String deviceName = Build.MANUFACTURER
                + " " + Build.MODEL;
        // The device name sent is at most 16 characters. A 20-character "manufacturer model" keeps
        // only its first 16.
        if(deviceName.length()>16)
            deviceName = deviceName.substring(0, 16);
        request.addProperty("sGeraeteName", deviceName);
        request.addProperty("sGeraeteTyp", "iphone");

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

	    //SoapRequest Eigenschaft
	    HttpTransportSE transport = new HttpTransportSE(BASE_URL);

        try {
            transport.call(SOAP_ACTION + "LeseNutzerInfosMitKdNrErweitert2", envelope);
            resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();

            //XML-Helfer parst die Antwort. Das XML Objekt starten wir auf dem Root Node namens ANTWORT
            XmlPullParser parser = XMLHelper.getParser(resultsRequestSOAP.toString(), "ANTWORT");

            int eventType = parser.getEventType();
            String currentText = "";
            RMOResult.Device device = null;

            // Das Dokumentenende (EndDocument) als Bedingung für die Schleife, beächte die Negierung der Bedingung
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    // Start Tag des Elements (hier: mit dem Namen Geräte)
                    case XmlPullParser.START_TAG:
                        // Knoten (Startelement) mit dem Namen Geräte
                        if(name.equals("GERAET"))
                            device = new RMOResult.Device();
                        currentText = "";
                        break;
                    // Ende des Tags für das Element (hier: Geräte), wir zeigen alle möglichen Auswahlpfade auf
                    case XmlPullParser.END_TAG:
                        // Same parsing as func_IstProduktAktiv, except that ANZAHL_LIZENZEN is not
                        // read here, so licenceCount stays 0.
                        if(name.equals("BENUTZERNR"))
                            result.setUserNumber(currentText);
                        else if(name.equalsIgnoreCase("KDNR"))
                            result.setCustomerNumber(currentText);
                        else if(name.equalsIgnoreCase("CODE"))
                            result.setDeviceStatus(currentText);
                        else if(name.equalsIgnoreCase("AKTIVEPRODUKTE"))
                            result.setProducts(new ArrayList<>(Arrays.asList(currentText.split(";"))));
                        else if(name.equalsIgnoreCase("PRODUKT_AKTIV"))
                            result.setProductActive(Boolean.valueOf(currentText));
                        else if(device != null) {
                            switch (name) {
                                case "DATENSATZID":
                                    device.setDataID(Integer.valueOf(currentText));
                                    break;
                                case "GERAETEID":
                                    device.setID(XMLHelper.clearCDATA(currentText));
                                    break;
                                case "GERAETEIDCODE":
                                    device.setIDCode(XMLHelper.clearCDATA(currentText));
                                    break;
                                case "GERAETENAME":
                                    device.setName(XMLHelper.clearCDATA(currentText));
                                    break;
                                case "GERAETETYP":
                                    device.setType(XMLHelper.clearCDATA(currentText));
                                    break;
                                case "PRODUKT":
                                    device.setProduct(XMLHelper.clearCDATA(currentText));
                                    break;
                                case "REGZEITPUNKT":
                                    device.setRegistrationDate(currentText);
                                    break;
                                case "LETZTEAENDERUNG":
                                    device.setUpdateDate(currentText);
                                    break;
                                case "GERAET":
                                    result.getDevices().add(device);

                                    device = null;
                                    break;
                            }
                        }
                        break;
                    // Inhalt des Elements (hier: Daten zwischen START TAG Geräte und Ende Geräte
                    case XmlPullParser.TEXT:
                        currentText = parser.getText();
                        break;
                    // Standard Anweisungen (Actions)
                    default:
                        break;
                }

                eventType = parser.next();
            }

            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sucht unter dem übermittelten Produktkürzel nach Informationen zur Kauf- und Mietberechtigung, sowie Buttontext.
     *
     * @param userNmb Nutzernummer
     * @param userPwd Nutzerpasswort
     * @param product Webservice Produkt Kürzel
     * @return Texte aus TEXTABONNIEREN und MELDUNG_ABO_BESTAETIGUNG in der Reihenfolge der Antwort
     */
    public ArrayList<String> func_LeseProduktInfos(String userNmb, String userPwd, String product) {
        ArrayList<String> result = new ArrayList<>();

        request = new SoapObject(NAMESPACE, "LeseProduktInfos");

        // Add a property to the request object.
        request.addProperty("sProduktKuerzel", product);
        request.addProperty("Nutzerkennung", userNmb);
        request.addProperty("sPW", userPwd);

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        //SoapRequest Eigenschaft
        HttpTransportSE transport = new HttpTransportSE(BASE_URL);

        try {
            transport.call(SOAP_ACTION + "LeseProduktInfos", envelope);
            resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();

            XmlPullParser parser = XMLHelper.getParser(resultsRequestSOAP.toString(), "ANTWORT");

            int eventType = parser.getEventType();
            String currentText = "";

            // Das Dokumentenende (EndDocument) als Bedingung für die Schleife, beächte die Negierung der Bedingung
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    // Start Tag des Elements
                    case XmlPullParser.START_TAG:
                        currentText = "";
                        break;
                    // Ende des Tags für das Element
                    case XmlPullParser.END_TAG:
                        // Both tags are appended in the order they occur in the answer, so the
                        // list index depends on the service's order. If neither tag appears, the
                        // list is empty rather than null.
                        if(name.equalsIgnoreCase("TEXTABONNIEREN"))
                            result.add(currentText);
                        else if(name.equalsIgnoreCase("MELDUNG_ABO_BESTAETIGUNG"))
                            result.add(currentText);
                        break;
                    // Inhalt des Elements
                    case XmlPullParser.TEXT:
                        currentText = parser.getText();
                        break;
                    // Standard Anweisungen (Actions)
                    default:
                        break;
                }

                eventType = parser.next();
            }


            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Abonniert und aktiviert das übergebene Produkt für den Nutzer.
     *
     * @param userNmb Nutzernummer
     * @param userPwd Nutzerpasswort
     * @param product Webservice Produkt Kürzel
     * @return <b>int</b> FEHLER_CODE aus der Antwort des Webservice, -1 wenn keiner gelesen wurde
     * @see #func_ProduktAbonnierenUndAktivierenAnderenNutzer(String, String, String, String)
     */
    public int func_ProduktAbonnierenUndAktivieren(String userNmb, String userPwd, String product) {
        request = new SoapObject(NAMESPACE, "ProduktAbonnierenUndAktivieren");

        // Add a property to the request object.
        request.addProperty("sProduktKuerzel", product);
        request.addProperty("Nutzerkennung", userNmb);
        request.addProperty("sPW", userPwd);
        request.addProperty("sZahlungsweise", "");

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        //SoapRequest Eigenschaft
        HttpTransportSE transport = new HttpTransportSE(BASE_URL);

        // -1 is returned when no FEHLER_CODE was read or the call failed. If FEHLER_CODE appears
        // more than once, the last one wins.
        int result = -1;
        try {
            transport.call(SOAP_ACTION + "ProduktAbonnierenUndAktivieren", envelope);
            resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();

            XmlPullParser parser = XMLHelper.getParser(resultsRequestSOAP.toString(), "ANTWORT");

            int eventType = parser.getEventType();
            String currentText = "";

            // Das Dokumentenende (EndDocument) als Bedingung für die Schleife, beächte die Negierung der Bedingung
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    // Start Tag des Elements
                    case XmlPullParser.START_TAG:
                        currentText = "";
                        break;
                    // Ende des Tags für das Element
                    case XmlPullParser.END_TAG:
                        // A non-numeric FEHLER_CODE throws NumberFormatException, which is not
                        // caught and leaves the method.
                        if(name.equalsIgnoreCase("FEHLER_CODE"))
                            result = Integer.valueOf(currentText);
                        break;
                    // Inhalt des Elements
                    case XmlPullParser.TEXT:
                        currentText = parser.getText();
                        break;
                    // Standard Anweisungen (Actions)
                    default:
                        break;
                }

                eventType = parser.next();
            }


            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Abonniert und aktiviert das übergebene Produkt für einen anderen Nutzer mit den Zugangsdaten eines Administrators.
     *
     * @param adminNmb Administrator Nutzernummer
     * @param adminPwd Administrator Nutzerpasswort
     * @param userNmb Nutzernummer des anderen Nutzers
     * @param product Webservice Produkt Kürzel
     * @return <b>int</b> FEHLER_CODE aus der Antwort des Webservice, -1 wenn keiner gelesen wurde
     * @see #func_ProduktAbonnierenUndAktivieren(String, String, String)
     */
    public int func_ProduktAbonnierenUndAktivierenAnderenNutzer(String adminNmb, String adminPwd, String userNmb, String product) {
        request = new SoapObject(NAMESPACE, "ProduktAbonnierenUndAktivierenAnderenNutzer");

        // Add a property to the request object.
        request.addProperty("sProduktKuerzel", product);
        request.addProperty("Eigene_Nutzerkennung", adminNmb);
        request.addProperty("sEigenes_PW", adminPwd);
        request.addProperty("Andere_Nutzerkennung", userNmb);
        request.addProperty("sZahlungsweise", "");

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        //SoapRequest Eigenschaft
        HttpTransportSE transport = new HttpTransportSE(BASE_URL);

        // Same contract as func_ProduktAbonnierenUndAktivieren: -1 without a readable FEHLER_CODE,
        // otherwise the last code in the answer.
        int result = -1;
        try {
            transport.call(SOAP_ACTION + "ProduktAbonnierenUndAktivierenAnderenNutzer", envelope);
            resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();

            XmlPullParser parser = XMLHelper.getParser(resultsRequestSOAP.toString(), "ANTWORT");

            int eventType = parser.getEventType();
            String currentText = "";

            // Das Dokumentenende (EndDocument) als Bedingung für die Schleife, beächte die Negierung der Bedingung
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    // Start Tag des Elements
                    case XmlPullParser.START_TAG:
                        currentText = "";
                        break;
                    // Ende des Tags für das Element
                    case XmlPullParser.END_TAG:
                        if(name.equalsIgnoreCase("FEHLER_CODE"))
                            result = Integer.valueOf(currentText);
                        break;
                    // Inhalt des Elements
                    case XmlPullParser.TEXT:
                        currentText = parser.getText();
                        break;
                    // Standard Anweisungen (Actions)
                    default:
                        break;
                }

                eventType = parser.next();
            }


            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Authentifiziert den Nutzer mit übergebener Nutzernummer und Nutzerpasswort über den Webservice.
     *
     * @param userNmb Nutzernummer
     * @param userPwd Nutzerpasswort
     *
     * @return <b>String</b> unveränderte Antwort des Webservice, null bei Fehler
     */
    public String func_Login(String userNmb, String userPwd) {
        request = new SoapObject(NAMESPACE, "Login");

        // Add a property to the request object.
        request.addProperty("RmoBenutzerNummer", userNmb);
        request.addProperty("RmoPasswort", userPwd);

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        //SoapRequest Eigenschaft
        HttpTransportSE transport = new HttpTransportSE(BASE_URL);

        try {
            transport.call(SOAP_ACTION + "Login", envelope);
            resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();

            // The answer is returned unparsed, so callers interpret its format themselves.
            return resultsRequestSOAP.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Postet Datenschutz Anzeige
     *
     * @param searchString Suchbegriff
     * @return <b>JSONObject</b> der Antwort, null bei Fehler
     */
    public JSONObject func_dsgvo_post(String searchString) {

	    String URL = "https://www.soap-provider.example/rae_net/Datenschutz/ajax.aspx";

        // Only the search string is form-encoded; the other values are fixed. For example, "a b&c"
        // is sent as "firma=a+b%26c".
        String param = "typ=DNOSE&firma=" + encodeFormValue(searchString) + "&aktion=4&dsaktion=1";
        JSONObject jsonObject = null;
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(URL);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST"); // Here you are setting the `type` attribute of the  `form`
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(param); // Here you write all the `name`of your input controls
            writer.flush();
            // Closing the writer closes the underlying output stream and completes the request
            // body. The response stream must only be opened after that.
            writer.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            StringBuilder result = new StringBuilder();
            while ((inputLine = in.readLine()) != null)
                result.append(inputLine)
                        .append("\n");
            in.close();

	        // Lines are joined with "\n" before parsing. A body that is not a JSON object throws
	        // JSONException, which the catch turns into a null result.
	        jsonObject = new JSONObject(result.toString());
	        os.close();
          conn.disconnect();
	        return jsonObject;
        } catch (Exception e) {
            // Any failure, including an HTTP error status that makes getInputStream throw, ends
            // here. jsonObject is then still null.
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
	    return jsonObject;
    }

    /**
     * Posts a privacy action for id and gs and returns the parsed JSON answer. It returns null on
     * any failure, like the single-argument variant.
     */
    public JSONObject func_dsgvo_post(String id, String gs, int cmd, int confirm) {

	    String URL = "https://www.soap-provider.example/rae_net/Datenschutz/ajax.aspx";

        // confirm is only sent when cmd is not 1. For example, id "7", gs "ab", cmd 2 and confirm
        // 1 give "typ=DNOSE&cid=7&kenn=ab&aktion=2&dsaktion=1", while cmd 1 ends after "aktion=1".
        String param = "typ=DNOSE&cid=" + encodeFormValue(id) + "&kenn=" + encodeFormValue(gs) + "&aktion=" + cmd;
        if(cmd != 1)
            param += "&dsaktion=" + confirm;
        JSONObject jsonObject = null;
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(URL);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST"); // Here you are setting the `type` attribute of the  `form`
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            writer.write(param); // Here you write all the `name` of your input controls
            writer.flush();
            writer.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            StringBuilder result = new StringBuilder();
            while ((inputLine = in.readLine()) != null)
                result.append(inputLine)
                        .append("\n");
            in.close();

	        jsonObject = new JSONObject(result.toString());
	        os.close();
	        conn.disconnect();
	        return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return jsonObject;
    }

    /**
     * Kodiert einen Wert für den Formular-Body eines POST (null wird zu "null").
     */
    private static String encodeFormValue(String value) {
        try {
            // String.valueOf turns null into the text "null" before encoding. Every Java platform
            // must support UTF-8, so the fallback below is not expected to run.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
}
