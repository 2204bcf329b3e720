package de.dorrotix.dictanet_1.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The product check as the licence screen's full check makes it (OSE_Fragment: IstProduktAktiv
 * for product DNOSE), answered by a licence-server stand-in on 127.0.0.1 that always refuses.
 * WebService takes its address from a fixed field that no setting overrides, so the test sets
 * that field by reflection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServiceTest {

    /** A SOAP 1.1 answer whose result (the service's ANTWORT document) says: product not active. */
    private static final String REFUSAL = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
            + "<IstProduktAktivResponse xmlns=\"urn:licence-stand-in\"><IstProduktAktivResult>"
            + "&lt;ANTWORT&gt;&lt;KDNR&gt;4711&lt;/KDNR&gt;&lt;PRODUKT_AKTIV&gt;false&lt;/PRODUKT_AKTIV&gt;&lt;/ANTWORT&gt;"
            + "</IstProduktAktivResult></IstProduktAktivResponse></soap:Body></soap:Envelope>";

    @Test
    public void productCheckAnsweredNotLicensedIsInactive() throws Exception {
        List<String> actions = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            actions.add(exchange.getRequestHeaders().getFirst("SOAPAction"));
            byte[] answer = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            WebService ws = new WebService();
            Field url = WebService.class.getDeclaredField("BASE_URL");
            url.setAccessible(true);
            url.set(ws, "http://127.0.0.1:" + server.getAddress().getPort() + "/abo_funcs.asmx");

            WebService.RMOResult result = ws.func_IstProduktAktiv("12", "secret", "DNOSE");

            assertEquals("4711", result.getCustomerNumber());
            assertFalse(result.getProductActive());
            assertEquals(1, actions.size());
            assertTrue(actions.get(0).endsWith("/IstProduktAktiv\""));
        } finally {
            server.stop(0);
        }
    }
}
