/*
 * Holds one mail account's address, password, user names and server settings, and serves them to
 * the K-9 mail library as its store configuration. Settings come in through either constructor,
 * one reading SharedPreferences and one reading a Bundle, and are encoded into a transport URI and
 * a store URI. The scheme of each URI names the protocol and the security mode. getDataBundle and
 * save turn the two URIs back into the same keys. The certificate methods report a failed server
 * certificate as a package-local broadcast. They remember the check direction, so a later
 * acceptCertificate stores the certificate for the matching server and reruns a test check if one
 * was running.
 */
package de.dorrotix.dictanet_1.mail.k9;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.CertificateValidationException;
import com.fsck.k9.mail.MessagingException;
import com.fsck.k9.mail.NetworkType;
import com.fsck.k9.mail.Store;
import com.fsck.k9.mail.filter.Hex;
import com.fsck.k9.mail.helper.UrlEncodingHelper;
import com.fsck.k9.mail.ssl.LocalKeyStore;
import com.fsck.k9.mail.store.RemoteStore;
import com.fsck.k9.mail.store.StoreConfig;

import de.dorrotix.dictanet_1.mail.MailTestSetup;
import de.dorrotix.dictanet_1.mail.ews.EwsConnector;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Account implements BaseAccount, StoreConfig {
    // The four constants are the extra keys of the certificate broadcast sent by
    // handleCertificateValidationException.
    public static final String CHAIN_INFO = "CHAIN_INFO";
    public static final String CHAIN = "CHAIN";
    public static final String EX_MSG = "EX_MSG";
    public static final String DIRECTION = "DIRECTION";
    // The context is kept for the remote store, the key store broadcast and the mail test.
    private Context mCtx;
    private SharedPreferences preferences;

    // Keys shared by the SharedPreferences and the Bundle form of the settings; the class name
    // prefix keeps them apart from other keys in the default preferences.
    public static class Field {
        public static final String TAG = Account.Field.class.getName();

        public static final String EWS = TAG + ".EWS";
        public static final String EMAIL_ADDRESS = TAG + ".EMAIL_ADDRESS";
        public static final String EMAIL_PASSWORD = TAG + ".EMAIL_PASSWORD";

        public static final String OUTGOING_USER = TAG + ".OUTGOING_USER";
        public static final String OUTGOING_SERVER = TAG + ".OUTGOING_SERVER";
        public static final String OUTGOING_PORT = TAG + ".OUTGOING_PORT";
        public static final String OUTGOING_SSL = TAG + ".OUTGOING_SSL";

        public static final String INCOMING_USER = TAG + ".INCOMING_USER";
        public static final String INCOMING_SERVER = TAG + ".INCOMING_SERVER";
        public static final String INCOMING_PORT = TAG + ".INCOMING_PORT";
        public static final String INCOMING_SSL = TAG + ".INCOMING_SSL";

    }

    // mUserOut and mUserIn are the user names for sending and receiving, which may differ from the
    // address.
    private String mEmail, mPassword, mUserOut, mUserIn;
    private String mStoreUri, mTransportUri;
    private String mInboxFolderName, mDraftsFolderName, mSpamFolderName, mTrashFolderName, mSentFolderName, mArchiveFolderName;
    // Reported to the mail library as the auto-download limit; the constructors set it to 32768
    // bytes, i.e. 32 KiB.
    private int maximumAutoDownloadMessageSize;

    // Parts joined with "+" into a URI scheme such as "smtp+tls+" or "ews+ssl+": protocol first,
    // then security mode, then an empty third part.
    public static class Protocol {
        private static final String SMTP = "smtp";
        private static final String IMAP = "imap";
        public static final String SSL = "ssl";
        private static final String TLS = "tls";
        private static final String EWS = "ews";
    }

	//region AUTHENTICATION
    public Account(Context context) {
        // mInstance always points to the account built last, by either constructor.
        mInstance = this;
        mCtx = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        mInboxFolderName = "INBOX";
        maximumAutoDownloadMessageSize = 32768;
        // Missing address or password keys leave the fields null.
        setEmail(preferences.getString(Field.EMAIL_ADDRESS, null));
        setPassword(preferences.getString(Field.EMAIL_PASSWORD, null));

        URI transportUri, storeUri;
        try {
            // The transport URI puts user, password and auth type into the user info, in that
            // order, each name percent-encoded; for example EWS off, SSL on and port "465" give
            // the scheme "smtp+ssl+" and port 465.
            setOutgoingUser(preferences.getString(Field.OUTGOING_USER, ""));
            // The port is stored as a string, so a missing key yields "0" and a non-numeric value
            // throws NumberFormatException, which like a malformed URI leaves the transport URI
            // null.
            transportUri = new URI((preferences.getBoolean(Field.EWS, false) ? Protocol.EWS : Protocol.SMTP) + "+" + ((preferences.getBoolean(Field.OUTGOING_SSL, false)) ? Protocol.SSL : Protocol.TLS) + "+", UrlEncodingHelper.encodeUtf8(mUserOut) + ":" + UrlEncodingHelper.encodeUtf8(getPassword()) + ":" + AuthType.PLAIN, preferences.getString(Field.OUTGOING_SERVER, ""), Integer.valueOf(preferences.getString(Field.OUTGOING_PORT, "0")), null, null, null);
        } catch (URISyntaxException | NumberFormatException e) {
            transportUri = null;
            e.printStackTrace();
        }
        setTransportUri(transportUri == null ? null : transportUri.toString());

        try {
            // Unlike the transport URI, the store URI puts the auth type first:
            // "PLAIN:user:password".
            setIncomingUser(preferences.getString(Field.INCOMING_USER, ""));
            storeUri = new URI((!preferences.getBoolean(Field.EWS, false) ? Protocol.IMAP : Protocol.EWS) + "+" + ((!preferences.getBoolean(Field.INCOMING_SSL, false)) ? Protocol.TLS : Protocol.SSL) + "+", AuthType.PLAIN + ":" + UrlEncodingHelper.encodeUtf8(mUserIn) + ":" + UrlEncodingHelper.encodeUtf8(getPassword()), preferences.getString(Field.INCOMING_SERVER, ""), Integer.valueOf(preferences.getString(Field.INCOMING_PORT, "0")), null, null, null);
        } catch (URISyntaxException | NumberFormatException e) {
            storeUri = null;
            e.printStackTrace();
        }
        setStoreUri(storeUri == null ? null : storeUri.toString());
    }

    // Builds an account from settings typed in by the user; the bundle is changed in place, so the
    // caller sees the filled-in servers and user names afterwards.
    public Account(Context context, Bundle dataBundle){
        mInstance = this;
        mCtx = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        mInboxFolderName = "INBOX";
        maximumAutoDownloadMessageSize = 32768;
        setEmail(dataBundle.getString(Field.EMAIL_ADDRESS));
        setPassword(dataBundle.getString(Field.EMAIL_PASSWORD));

        // EWS falls back to the mail address domain when no server is given
        if(dataBundle.getBoolean(Field.EWS, false)) {
            // The domain is the text after the first "@"; an address without "@" makes split
            // return one element and index 1 throws.
            dataBundle.putString(Field.OUTGOING_SERVER, dataBundle.getString(Field.OUTGOING_SERVER, "").isEmpty() ? getEmail().split("@")[1] : dataBundle.getString(Field.OUTGOING_SERVER));
            dataBundle.putString(Field.INCOMING_SERVER, dataBundle.getString(Field.INCOMING_SERVER, "").isEmpty() ? getEmail().split("@")[1] : dataBundle.getString(Field.INCOMING_SERVER));
        }

        URI transportUri, storeUri;
        try {
            setOutgoingUser(dataBundle.getString(Field.OUTGOING_USER));
            // The placeholder "%EMAILLOCALPART%" becomes the text before "@" and "%EMAILADDRESS%"
            // the whole address; writing the result back into the bundle is needed because the URI
            // below reads the user from the bundle, not from mUserOut.
            if(mUserOut != null && (mUserOut.equals("%EMAILLOCALPART%") || mUserOut.equals("%EMAILADDRESS%"))) {
                if(mUserOut.equals("%EMAILLOCALPART%")) {
                    String email = dataBundle.getString(Field.EMAIL_ADDRESS);
                    if(email != null)
                        dataBundle.putString(Field.OUTGOING_USER, mUserOut = email.split("@")[0]);
                } else
                    dataBundle.putString(Field.OUTGOING_USER, mUserOut = dataBundle.getString(Field.EMAIL_ADDRESS));
            }
            // Same layout as the transport URI of the preferences constructor, but host and user
            // come from the bundle; a missing port key again becomes 0.
            transportUri = new URI((dataBundle.getBoolean(Field.EWS, false) ? Protocol.EWS : Protocol.SMTP) + "+" + (dataBundle.getBoolean(Field.OUTGOING_SSL, false) ? Protocol.SSL : Protocol.TLS) + "+", UrlEncodingHelper.encodeUtf8(dataBundle.getString(Field.OUTGOING_USER)) + ":" + UrlEncodingHelper.encodeUtf8(getPassword()) + ":" + AuthType.PLAIN, dataBundle.getString(Field.OUTGOING_SERVER), Integer.valueOf(dataBundle.getString(Field.OUTGOING_PORT, "0")), null, null, null);
        } catch (URISyntaxException | NumberFormatException e) {
            transportUri = null;
            e.printStackTrace();
        }
        setTransportUri(transportUri == null ? null : transportUri.toString());

        try {
            setIncomingUser(dataBundle.getString(Field.INCOMING_USER));
            // Same placeholder rules as for the outgoing user, applied to the incoming user name.
            if(mUserIn != null && (mUserIn.equals("%EMAILLOCALPART%") || mUserIn.equals("%EMAILADDRESS%"))) {
                if(mUserIn.equals("%EMAILLOCALPART%")) {
                    String email = dataBundle.getString(Field.EMAIL_ADDRESS);
                    if(email != null)
                        dataBundle.putString(Field.INCOMING_USER, mUserIn = email.split("@")[0]);
                } else
                    dataBundle.putString(Field.INCOMING_USER, mUserIn = dataBundle.getString(Field.EMAIL_ADDRESS));
            }
            // User info order here is auth type, user, password, matching the preferences
            // constructor.
            storeUri = new URI((!dataBundle.getBoolean(Field.EWS, false) ? Protocol.IMAP : Protocol.EWS) + "+" + ((!dataBundle.getBoolean(Field.INCOMING_SSL, false)) ? Protocol.TLS : Protocol.SSL) + "+", AuthType.PLAIN + ":" + UrlEncodingHelper.encodeUtf8(dataBundle.getString(Field.INCOMING_USER)) + ":" + UrlEncodingHelper.encodeUtf8(getPassword()), dataBundle.getString(Field.INCOMING_SERVER), Integer.valueOf(dataBundle.getString(Field.INCOMING_PORT, "0")), null, null, null);
        } catch (URISyntaxException | NumberFormatException e) {
            storeUri = null;
            e.printStackTrace();
        }
        setStoreUri(storeUri == null ? null : storeUri.toString());
    }

    // Produces the keys the Bundle constructor reads, so new Account(ctx, a.getDataBundle())
    // rebuilds an equal account; both URIs must be set, because Uri.parse rejects null.
    public Bundle getDataBundle() {
        Bundle dataBundle = new Bundle();

        // The EWS flag is not stored in a field but derived again from the account through
        // EwsConnector.
        dataBundle.putBoolean(Field.EWS, EwsConnector.isEWS(this));
        dataBundle.putString(Field.EMAIL_ADDRESS, getEmail());
        dataBundle.putString(Field.EMAIL_PASSWORD, getPassword());

        Uri outgoingUri = Uri.parse(getTransportUri());
        dataBundle.putString(Field.OUTGOING_USER, getOutgoingUser());
        dataBundle.putString(Field.OUTGOING_SERVER, outgoingUri.getHost());
        // Port and host come back from the parsed URI, and the port is turned into a string to
        // match how the constructors read it.
        dataBundle.putString(Field.OUTGOING_PORT, String.valueOf(outgoingUri.getPort()));
        // SSL is true when the scheme contains "ssl", e.g. "imap+ssl+"; a "tls" scheme gives
        // false.
        dataBundle.putBoolean(Field.OUTGOING_SSL, outgoingUri.getScheme().contains(Account.Protocol.SSL));

        Uri incomingUri = Uri.parse(getStoreUri());
        dataBundle.putString(Field.INCOMING_USER, getIncomingUser());
        dataBundle.putString(Field.INCOMING_SERVER, incomingUri.getHost());
        dataBundle.putString(Field.INCOMING_PORT, String.valueOf(incomingUri.getPort()));
        dataBundle.putBoolean(Field.INCOMING_SSL, incomingUri.getScheme().contains(Account.Protocol.SSL));

        return dataBundle;
    }

    /**
     * The same account as the helper library's Account, which the mail test and the provider
     * lookup take; built the way VersionUpdates carries a K-9 account over.
     */
    public de.dorrotix.jHelper.mail.Account toHelperAccount() {
        de.dorrotix.jHelper.mail.Account account = new de.dorrotix.jHelper.mail.Account(mCtx, -1);
        account.setEmail(getEmail());
        account.setPassword(getPassword());
        account.setOutgoingUser(getOutgoingUser());
        account.setIncomingUser(getIncomingUser());
        account.setTransportUri(getTransportUri());
        account.setStoreUri(getStoreUri());
        return account;
    }

    // Writes the same keys the preferences constructor reads, so the next Account(context)
    // restores this account; each apply queues an asynchronous write of the editor's changes so
    // far.
    public void save() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(Field.EWS, EwsConnector.isEWS(this)).apply();
        editor.putString(Field.EMAIL_ADDRESS, getEmail()).apply();
        editor.putString(Field.EMAIL_PASSWORD, getPassword()).apply();

        // As in getDataBundle, both URIs must be set before saving.
        Uri outgoingUri = Uri.parse(getTransportUri());
        editor.putString(Field.OUTGOING_USER, getOutgoingUser()).apply();
        editor.putString(Field.OUTGOING_SERVER, outgoingUri.getHost()).apply();
        editor.putString(Field.OUTGOING_PORT, String.valueOf(outgoingUri.getPort())).apply();
        editor.putBoolean(Field.OUTGOING_SSL, outgoingUri.getScheme().contains(Protocol.SSL)).apply();

        Uri incomingUri = Uri.parse(getStoreUri());
        editor.putString(Field.INCOMING_USER, getIncomingUser()).apply();
        editor.putString(Field.INCOMING_SERVER, incomingUri.getHost()).apply();
        editor.putString(Field.INCOMING_PORT, String.valueOf(incomingUri.getPort())).apply();
        editor.putBoolean(Field.INCOMING_SSL, incomingUri.getScheme().contains(Protocol.SSL)).apply();
    }

    // Hands this account, as StoreConfig, to the library's RemoteStore, which works from the store
    // URI.
    public Store getRemoteStore() throws MessagingException {
        return RemoteStore.getInstance(mCtx, this);
    }
	//endregion

	//region INTERFACE
    @Override
    public String getDescription() {
        // Description and UUID are fixed empty strings, and the feature switches below all answer
        // false or 0.
        return "";
    }

    @Override
    public void setDescription(String description) {

    }

    @Override
    public String getStoreUri() {
        return mStoreUri;
    }

    // Set by the constructors with the string form of the built URI, or null when building it
    // failed.
    public void setStoreUri(String storeUri) {
        this.mStoreUri = storeUri;
    }

    @Override
    public String getTransportUri() {
        return mTransportUri;
    }

    public void setTransportUri(String transportUri) {
        this.mTransportUri = transportUri;
    }

    @Override
    public String getUuid() {
        return "";
    }

    @Override
    public boolean allowRemoteSearch() {
        return false;
    }

    @Override
    public boolean isRemoteSearchFullText() {
        return false;
    }

    @Override
    public boolean subscribedFoldersOnly() {
        return false;
    }

    @Override
    public boolean useCompression(NetworkType type) {
        return false;
    }

    @Override
    public boolean isPushPollOnConnect() {
        return false;
    }

    @Override
    public int getDisplayCount() {
        return 0;
    }

    @Override
    public int getIdleRefreshMinutes() {
        return 0;
    }

    @Override
    public void setAutoExpandFolderName(String name) {

    }

    @Override
    public String getInboxFolderName() {
        // The constructors start it at "INBOX"; the other folder names stay null until set.
        return mInboxFolderName;
    }

    @Override
    public String getOutboxFolderName() {
        return null;
    }

    @Override
    public void setInboxFolderName(String name) {
        this.mInboxFolderName = name;
    }

    @Override
    public String getDraftsFolderName() {
        return mDraftsFolderName;
    }

    public String getArchiveFolderName() {
        return mArchiveFolderName;
    }

    public void setArchiveFolderName(String archiveFolderName) {
        this.mArchiveFolderName = archiveFolderName;
    }

    public void setDraftsFolderName(String draftsFolderName) {
        this.mDraftsFolderName = draftsFolderName;
    }

    public String getTrashFolderName() {
        return mTrashFolderName;
    }

    public void setTrashFolderName(String trashFolderName) {
        // A null name is ignored, so the previous trash folder name stays.
        if (trashFolderName == null) {
            return;
        }
        this.mTrashFolderName = trashFolderName;
    }

    public String getSpamFolderName() {
        return mSpamFolderName;
    }

    public void setSpamFolderName(String spamFolderName) {
        this.mSpamFolderName = spamFolderName;
    }

    public synchronized String getSentFolderName() {
        return mSentFolderName;
    }

    public void setSentFolderName(String sentFolderName) {
        this.mSentFolderName = sentFolderName;
    }

    @Override
    public int getMaximumAutoDownloadMessageSize() {
        return maximumAutoDownloadMessageSize;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getOutgoingUser() {
        return mUserOut;
    }

    public void setOutgoingUser(String username) {
        this.mUserOut = username;
    }

    public String getIncomingUser() {
        return mUserIn;
    }

    public void setIncomingUser(String username) {
        this.mUserIn = username;
    }
	//endregion

	//region Certificate
    private CheckDirection mDirection = CheckDirection.INCOMING_REGULAR;

    // The TEST values mark checks run by the mail test; the REGULAR values mark normal mail
    // traffic.
    public enum CheckDirection {INCOMING_TEST, OUTGOING_TEST, INCOMING_REGULAR, OUTGOING_REGULAR}

    public static Account mInstance;

    // Collects a readable description of the rejected chain and broadcasts it; with no chain in
    // the exception nothing is sent, though the direction is still recorded.
    public void handleCertificateValidationException(final CertificateValidationException e, CheckDirection direction) {
        mDirection = direction;
        final X509Certificate[] chain = e.getCertChain();

        if (chain == null) {
            return;
        }

        final StringBuilder html = new StringBuilder(100);

        String message;
        // The message shown is the deepest of at most two cause levels, falling back to the
        // exception's own message.
        if (e.getCause() != null) {
            if (e.getCause().getCause() != null) {
                message = e.getCause().getCause().getMessage();
            } else {
                message = e.getCause().getMessage();
            }
        } else {
            message = e.getMessage();
        }

        // If SHA-1 is not available, sha1 stays null and the fingerprint lines are left out.
        MessageDigest sha1 = null;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException nsae) {

        }

        // For each certificate the text lists its index, subject, matching alternative names,
        // issuer and fingerprint.
        for (int i = 0; i < chain.length; i++) {
            html.append("Certificate chain[");
            html.append(i);
            html.append("]:\n");
            html.append("Subject: ");
            html.append(chain[i].getSubjectDN().toString());
            html.append("\n");

            // Display SubjectAltNames too
            try {
                // Each alternative name is a list whose first element is the type number and whose
                // second is the value.
                final Collection subAltList = chain[i].getSubjectAlternativeNames();
                if (subAltList != null) {
                    StringBuilder subAltNames = new StringBuilder();

                    subAltNames.append("Subject has ");
                    subAltNames.append(subAltList.size());
                    subAltNames.append(" alternative names\n");

                    // Alternative names are listed only when they match the host of the store URI
                    // or the transport URI.
                    String storeHost = Uri.parse(getStoreUri()).getHost();
                    String transportHost = Uri.parse(getTransportUri()).getHost();

                    for (final Object subAltObj : subAltList) {
                        final List subAlt = (List) subAltObj;
                        final Integer subAltType = (Integer) subAlt.get(0);
                        String subAltValue = null;
                        switch (subAltType.intValue()) {
                            case 1:   /* Email (rfc822Name) */
                            case 2:   /* DNS (dNSName) (Java7: or IDN rep of dNSName) */
                            case 6:   /* URI (uniformResourceIdentifier) */
                            case 7:   /* IP Address (iPAddress, OCTET STRING) */
                                {
                                subAltValue = (String) subAlt.get(1);
                                break;
                            }
                            // continue here skips to the next alternative name of the outer loop,
                            // not just out of the switch.
                            default: {
                                // Other types are not added to subAltNames
                                continue;
                            }
                        }
                        // Exact matches ignore case.
                        if (subAltValue.equalsIgnoreCase(storeHost) || subAltValue.equalsIgnoreCase(transportHost)) {
                            subAltNames.append("Subject(alt): ");
                            subAltNames.append(subAltValue);
                            subAltNames.append(",...\n");
                        } else if (subAltValue.startsWith("*.")
                            && (storeHost.endsWith(subAltValue.substring(2))
                            || transportHost.endsWith(subAltValue.substring(2)))) {
                            subAltNames.append("Subject(alt): ");
                            subAltNames.append(subAltValue);
                            subAltNames.append(",...\n");
                        }
                    }
                    html.append(subAltNames);
                }
            } catch (Exception e0) {
                // ignore
            }

            html.append("Issuer: ");
            html.append(chain[i].getIssuerDN().toString());
            html.append("\n");

            if (sha1 != null) {
                // The digest is reset before each certificate so fingerprints do not mix.
                sha1.reset();
                try {
                    char[] sha1sum = Hex.encodeHex(sha1.digest(chain[i].getEncoded()));
                    html.append("Fingerprint (SHA-1): ");
                    html.append(new String(sha1sum));
                    html.append("\n");
                } catch (CertificateEncodingException ce) {
                    // ignore
                }
            }
        }

        // setPackage limits delivery to receivers in this app; the extras carry the message, the
        // chain text, the first certificate of the chain and the direction.
        Intent intent = new Intent("BC_ACCEPT_CERT_DIALOG");
        intent.setPackage(mCtx.getPackageName());
        intent.putExtra(EX_MSG, message);
        intent.putExtra(CHAIN_INFO, html.toString());
        intent.putExtra(CHAIN, chain[0]);
        intent.putExtra(DIRECTION, mDirection);
        mCtx.sendBroadcast(intent);
    }

    // A failure to store the certificate is only logged, and a test run is restarted either way.
    public void acceptCertificate(X509Certificate certificate) {
        try {
            addCertificate(mDirection, certificate);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        // Only test directions rerun the mail test, using the helper-library form of this account.
        if (mDirection == CheckDirection.INCOMING_TEST || mDirection == CheckDirection.OUTGOING_TEST) {
            (new MailTestSetup(mCtx, toHelperAccount())).execute();
        }
    }

    // Incoming directions use the store URI, outgoing ones the transport URI; the key store entry
    // is keyed by that URI's host and port.
    public void addCertificate(CheckDirection direction, X509Certificate certificate) throws CertificateException {
        Uri uri;
        if (direction == CheckDirection.INCOMING_REGULAR || direction == CheckDirection.INCOMING_TEST) {
            uri = Uri.parse(getStoreUri());
        } else {
            uri = Uri.parse(getTransportUri());
        }
        LocalKeyStore localKeyStore = LocalKeyStore.getInstance();
        localKeyStore.addCertificate(uri.getHost(), uri.getPort(), certificate);
    }
	//endregion
}
