/*
 * Holds one mail account's settings: address, password, incoming and outgoing user names, folder
 * names, and two URI strings that carry protocol, ssl or tls, credentials, host and port. An
 * account is built either from SharedPreferences by id or from a Bundle of Field keys. Both
 * constructors build the transport and store URIs and publish the new object in the static
 * mInstance. getDataBundle and save do the reverse, parsing host, port and ssl back out of those
 * URI strings, so the URIs are where server settings live. connect reads the same URIs to open a
 * Jakarta Mail Store or Transport, and isEWS and isOAUTH derive flags from the transport URI and
 * outgoing user.
 */
package de.dorrotix.jHelper.mail;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import de.dorrotix.jHelper.GeneralHelper;

import jakarta.mail.MessagingException;
import jakarta.mail.Service;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.Transport;
import jakarta.mail.URLName;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

public class Account
{
    /**
     * Static, so it holds whichever account was constructed last; both constructors assign it as
     * their first step.
     */
    public static Account mInstance;
    public enum CheckDirection
    {
        INCOMING_TEST, OUTGOING_TEST, INCOMING_REGULAR, OUTGOING_REGULAR
    }
    private CheckDirection mDirection = CheckDirection.INCOMING_REGULAR;

    /**
     * Scheme pieces: every URI scheme built here is protocol + "+" + ssl or tls + "+", e.g.
     * "imap+ssl+".
     */
    public static class Protocol
    {
        public static final String EWS = "ews";
        public static final String IMAP = "imap";
        public static final String SMTP = "smtp";
        public static final String SSL = "ssl";
        public static final String TLS = "tls";
    }

    /**
     * Keys shared by SharedPreferences and Bundles. TAG is the nested class's binary name, so ID
     * becomes "de.dorrotix.jHelper.mail.Account$Field.ID".
     */
    public static class Field
    {
        public static final String TAG = Field.class.getName();
        public static final String ID = TAG + ".ID";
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

    private Context mCtx;
    private int mID;
    private String mEmail = "";
    private String mPassword = "";
    private String mUserOut = "";
    private String mUserIn = "";
    private String mInboxFolderName;
    private String mTransportUri;
    private String mStoreUri;
    private String mDraftsFolderName = "";
    private String mArchiveFolderName = "";
    private int maximumAutoDownloadMessageSize;
    private String mTrashFolderName = "";
    private String mSpamFolderName = "";
    private String mSentFolderName = "";
    /**
     * Set by getPreferenceInstance; save writes through it, so it must be set before save runs,
     * which both constructors do.
     */
    private SharedPreferences preferences;

    /**
     * Loads an account from preferences. Missing keys fall back to "", false and port "0". A
     * stored port that is not numeric is caught below like a rejected URI.
     */
    public Account(Context ctx, int id)
    {
        mInstance = this;
        mCtx = ctx;
        mID = id;
        mInboxFolderName = "INBOX";
        maximumAutoDownloadMessageSize = 32768;

        // Must run before the reads below, which all go through preferences.
        getPreferenceInstance(ctx, id);
        setEmail(preferences.getString(Field.EMAIL_ADDRESS, ""));
        setPassword(preferences.getString(Field.EMAIL_PASSWORD, ""));

        URI transportUri = null;
        try
        {
            // The user is read inside the try so the URI below sees it; transport userinfo is
            // user:password:PLAIN, e.g. user u and password p give "u:p:PLAIN" when encodeUtf8
            // leaves them unchanged.
            setOutgoingUser(preferences.getString(Field.OUTGOING_USER, ""));
            // Example: EWS false, OUTGOING_SSL true and port "465" give scheme "smtp+ssl+" and a
            // string like "smtp+ssl+://u:p:PLAIN@host:465".
            transportUri = new URI(
                (preferences.getBoolean(Field.EWS, false) ? Protocol.EWS : Protocol.SMTP) + "+" +
                    (preferences.getBoolean(Field.OUTGOING_SSL, false) ? Protocol.SSL : Protocol.TLS) +
                    "+",
                UrlEncodingHelper.encodeUtf8(mUserOut) + ":" + UrlEncodingHelper.encodeUtf8(getPassword()) + ":" + AuthType.PLAIN,
                preferences.getString(Field.OUTGOING_SERVER, ""),
                Integer.parseInt(preferences.getString(Field.OUTGOING_PORT, "0")),
                null, null, null);
        }
        catch (URISyntaxException | NumberFormatException e)
        {
            // A non-numeric port or a rejected URI leaves transportUri null, so the account gets
            // "" below.
            e.printStackTrace();
        }
        setTransportUri(transportUri == null ? "" : transportUri.toString());

        URI storeUri = null;
        try
        {
            setIncomingUser(preferences.getString(Field.INCOMING_USER, ""));
            // Store userinfo puts PLAIN first, as PLAIN:user:password, e.g. "PLAIN:u:p", with
            // scheme imap or ews.
            storeUri = new URI(
                (preferences.getBoolean(Field.EWS, false) ? Protocol.EWS : Protocol.IMAP) + "+" +
                    (preferences.getBoolean(Field.INCOMING_SSL, false) ? Protocol.SSL : Protocol.TLS) +
                    "+",
                AuthType.PLAIN + ":" + UrlEncodingHelper.encodeUtf8(mUserIn) + ":" + UrlEncodingHelper.encodeUtf8(getPassword()),
                preferences.getString(Field.INCOMING_SERVER, ""),
                Integer.parseInt(preferences.getString(Field.INCOMING_PORT, "0")),
                null, null, null);
        }
        catch (URISyntaxException | NumberFormatException e)
        {
            e.printStackTrace();
        }
        setStoreUri(storeUri == null ? "" : storeUri.toString());
    }

    /**
     * An id of -1 selects the app's default preferences. Any other id gets its own file; id 3
     * gives "de.dorrotix.jHelper.mail.Account_3", opened in private mode.
     */
    public void getPreferenceInstance(Context ctx, int id)
    {
        if(id == -1)
            preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        else
            preferences = ctx.getSharedPreferences(Account.class.getName() + "_" + id, Context.MODE_PRIVATE);
    }

    /**
     * Builds an account from a Bundle of Field keys, resolving user placeholders and EWS server
     * defaults and writing the results back into extras, so the caller's Bundle ends up holding
     * the resolved values.
     */
    public Account(@NonNull Context ctx, @NonNull Bundle extras)
    {
        mInstance = this;
        mCtx = ctx;
        mID = extras.getInt(Field.ID);
        getPreferenceInstance(ctx, extras.getInt(Field.ID));
        mInboxFolderName = "INBOX";
        maximumAutoDownloadMessageSize = 32768;

        // Unlike the preference constructor, a missing key gives null here, not "".
        setEmail(extras.getString(Field.EMAIL_ADDRESS));
        setPassword(extras.getString(Field.EMAIL_PASSWORD));

        // For EWS a blank server falls back to the address's domain, e.g. "u@d" gives "d"; an
        // address with no "@" throws here, outside the try blocks.
        if(extras.getBoolean(Field.EWS, false))
        {
            extras.putString(Field.OUTGOING_SERVER, extras.getString(Field.OUTGOING_SERVER, "").isEmpty() ? getEmail().split("@")[1] : extras.getString(Field.OUTGOING_SERVER));
            extras.putString(Field.INCOMING_SERVER, extras.getString(Field.INCOMING_SERVER, "").isEmpty() ? getEmail().split("@")[1] : extras.getString(Field.INCOMING_SERVER));
        }

        URI transportUri = null;
        try
        {
            setOutgoingUser(extras.getString(Field.OUTGOING_USER));
            // %EMAILLOCALPART% becomes the text before "@" and %EMAILADDRESS% the whole address,
            // e.g. "u@d" gives "u" or "u@d"; any other value is used as given.
            if(mUserOut != null && (mUserOut.equals("%EMAILLOCALPART%") || mUserOut.equals("%EMAILADDRESS%")))
            {
                if(mUserOut.equals("%EMAILLOCALPART%"))
                {
                    String emailAddress = extras.getString(Field.EMAIL_ADDRESS);
                    // With no address the placeholder text stays as the user name and extras is
                    // left unchanged.
                    if(emailAddress != null)
                    {
                        mUserOut = emailAddress.split("@")[0];
                        // Written back because the URI below reads the user from extras, not from
                        // mUserOut.
                        extras.putString(Field.OUTGOING_USER, mUserOut);
                    }
                }
                else
                {
                    mUserOut = extras.getString(Field.EMAIL_ADDRESS);
                    extras.putString(Field.OUTGOING_USER, mUserOut);
                }
            }
            // Same transport layout as the preference constructor; the port defaults to "0" only
            // when the key is absent.
            transportUri = new URI(
                                    (extras.getBoolean(Field.EWS, false) ? Protocol.EWS : Protocol.SMTP) + "+" +
                                    (extras.getBoolean(Field.OUTGOING_SSL, false) ? Protocol.SSL : Protocol.TLS) +
                                    "+",
                                    UrlEncodingHelper.encodeUtf8(extras.getString(Field.OUTGOING_USER)) + ":" +
                                    UrlEncodingHelper.encodeUtf8(getPassword())+
                                    ":" + AuthType.PLAIN,
                                    extras.getString(Field.OUTGOING_SERVER),
                                    Integer.parseInt(extras.getString(Field.OUTGOING_PORT, "0")),
                                    null, null, null);
        }
        catch (URISyntaxException | NumberFormatException e)
        {
            e.printStackTrace();
        }
        // Failure stores null here rather than ""; isEWS checks for null and save passes the
        // string through GeneralHelper.isNullOrEmpty.
        setTransportUri(transportUri == null ? null : transportUri.toString());

        URI storeUri = null;
        try
        {
            setIncomingUser(extras.getString(Field.INCOMING_USER));
            // Same placeholder resolution as for the outgoing user, written back to INCOMING_USER.
            if(mUserIn != null && (mUserIn.equals("%EMAILLOCALPART%") || mUserIn.equals("%EMAILADDRESS%")))
            {
                if(mUserIn.equals("%EMAILLOCALPART%"))
                {
                    String emailAddress = extras.getString(Field.EMAIL_ADDRESS);
                    if(emailAddress != null)
                    {
                        mUserIn = emailAddress.split("@")[0];
                        extras.putString(Field.INCOMING_USER, mUserIn);
                    }
                }
                else
                {
                    mUserIn = extras.getString(Field.EMAIL_ADDRESS);
                    extras.putString(Field.INCOMING_USER, mUserIn);
                }
            }
            // Store userinfo again in the PLAIN:user:password order, taking the user from extras.
            storeUri = new URI(
                                (extras.getBoolean(Field.EWS, false) ? Protocol.EWS : Protocol.IMAP) + "+" +
                                (extras.getBoolean(Field.INCOMING_SSL, false) ? Protocol.SSL : Protocol.TLS) +
                                "+",
                                AuthType.PLAIN+":" +
                                UrlEncodingHelper.encodeUtf8(extras.getString(Field.INCOMING_USER)) + ":"+
                                UrlEncodingHelper.encodeUtf8(getPassword()),
                                extras.getString(Field.INCOMING_SERVER),
                                Integer.parseInt(extras.getString(Field.INCOMING_PORT, "0")),
                                null, null, null);
        }
        catch (URISyntaxException | NumberFormatException e)
        {
            e.printStackTrace();
        }
        setStoreUri(storeUri == null ? null : storeUri.toString());
    }

    /**
     * Rebuilds the Bundle shape the Bundle constructor reads: host, port and ssl come from parsing
     * the URI strings. Port is the URI's port as text, e.g. "993", and "-1" when the URI has none;
     * ssl is true when the scheme contains "ssl".
     */
    public Bundle getDataBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putInt(Field.ID, mID);
        // The EWS flag comes from the transport URI only.
        bundle.putBoolean(Field.EWS, isEWS(this));
        bundle.putString(Field.EMAIL_ADDRESS, getEmail());
        bundle.putString(Field.EMAIL_PASSWORD, getPassword());

        Uri uri = Uri.parse(getTransportUri());
        bundle.putString(Field.OUTGOING_USER, getOutgoingUser());
        bundle.putString(Field.OUTGOING_SERVER, uri.getHost());
        bundle.putString(Field.OUTGOING_PORT, String.valueOf(uri.getPort()));
        bundle.putBoolean(Field.OUTGOING_SSL, uri.getScheme().contains(Protocol.SSL));

        uri = Uri.parse(getStoreUri());
        bundle.putString(Field.INCOMING_USER, getIncomingUser());
        bundle.putString(Field.INCOMING_SERVER, uri.getHost());
        bundle.putString(Field.INCOMING_PORT, String.valueOf(uri.getPort()));
        bundle.putBoolean(Field.INCOMING_SSL, uri.getScheme().contains(Protocol.SSL));

        return bundle;
    }

    /**
     * Writes every Field key to the file chosen by getPreferenceInstance, in the shape the
     * preference constructor reads back; each put is applied on its own.
     */
    public void save()
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(Field.ID, mID).apply();
        editor.putBoolean(Field.EWS, isEWS(this)).apply();
        editor.putString(Field.EMAIL_ADDRESS, getEmail()).apply();
        editor.putString(Field.EMAIL_PASSWORD, getPassword()).apply();

        // With no transport URI the values "", "0" and false are stored, the same ones the
        // preference constructor falls back to.
        if(!GeneralHelper.isNullOrEmpty(getTransportUri()))
        {
            Uri uri = Uri.parse(getTransportUri());

            editor.putString(Field.OUTGOING_USER, getOutgoingUser()).apply();
            editor.putString(Field.OUTGOING_SERVER, uri.getHost()).apply();
            // Port is stored as text, e.g. "587", because the preference constructor parses it
            // with Integer.parseInt.
            editor.putString(Field.OUTGOING_PORT, String.valueOf(uri.getPort())).apply();
            // A URI string without a scheme is stored as not ssl.
            if(uri.getScheme() != null)
                editor.putBoolean(Field.OUTGOING_SSL, uri.getScheme().contains(Protocol.SSL)).apply();
            else
                editor.putBoolean(Field.OUTGOING_SSL, false).apply();
        }
        else
        {
            editor.putString(Field.OUTGOING_USER, "").apply();
            editor.putString(Field.OUTGOING_SERVER, "").apply();
            editor.putString(Field.OUTGOING_PORT, "0").apply();
            editor.putBoolean(Field.OUTGOING_SSL, false).apply();
        }

        // Incoming settings follow the same rule as outgoing ones, using the store URI.
        if(!GeneralHelper.isNullOrEmpty(getStoreUri()))
        {
            Uri uri = Uri.parse(getStoreUri());

            editor.putString(Field.INCOMING_USER, getIncomingUser()).apply();
            editor.putString(Field.INCOMING_SERVER, uri.getHost()).apply();
            editor.putString(Field.INCOMING_PORT, String.valueOf(uri.getPort())).apply();
            if(uri.getScheme() != null)
                editor.putBoolean(Field.INCOMING_SSL, uri.getScheme().contains(Protocol.SSL)).apply();
            else
                editor.putBoolean(Field.INCOMING_SSL, false).apply();
        }
        else
        {
            editor.putString(Field.INCOMING_USER, "").apply();
            editor.putString(Field.INCOMING_SERVER, "").apply();
            editor.putString(Field.INCOMING_PORT, "0").apply();
            editor.putBoolean(Field.INCOMING_SSL, false).apply();
        }
    }

    /**
     * Rebuilds the store URI from parts; the userinfo here is user:password:PLAIN, and a
     * URISyntaxException leaves the store URI null.
     */
    public void setStoreUri(boolean ewsFlag, boolean ssl, String user, String password, String server, int port)
    {
        URI storeUri = null;
        try
        {
            storeUri = new URI(
                (ewsFlag ? Protocol.EWS : Protocol.IMAP) + "+" +
                    (ssl ? Protocol.SSL : Protocol.TLS) +
                    "+",
                UrlEncodingHelper.encodeUtf8(user) + ":" + UrlEncodingHelper.encodeUtf8(password) + ":" + AuthType.PLAIN,
                    server,
                    port,
                    null, null, null);
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
        setStoreUri(storeUri == null ? null : storeUri.toString());
    }

    public int getID()
    {
        return mID;
    }

    public void setID(int id)
    {
        mID = id;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String email)
    {
        mEmail = email;
    }

    public String getPassword()
    {
        return mPassword;
    }

    public void setPassword(String password)
    {
        mPassword = password;
    }

    /**
     * Always returns ""; setDescription below keeps nothing, so a description set there is never
     * read back.
     */
    public String getDescription()
    {
        return "";
    }

    public void setDescription(String s)
    {
    }

    /**
     * Always ""; the only identifier kept is mID.
     */
    public String getUuid()
    {
        return "";
    }

    /**
     * Opens and connects a Jakarta Mail service for "imap" or "smtp", taking host, port and
     * security from the matching URI string and the user and password from the fields; any other
     * proto gives null. Connection failures propagate as MessagingException.
     */
    public Service connect(@NonNull String proto) throws MessagingException
    {
        Properties props = new Properties();

        if(proto.equals("imap"))
        {
            //Connect to IMAP or IMAPS
            Uri uri = Uri.parse(getStoreUri());
            // A "+ssl+" scheme switches to the "imaps" protocol with SSL on; "+tls+" keeps "imap"
            // and turns on STARTTLS.
            if(uri.getScheme().contains("+ssl+"))
            {
                props.put("mail.imap.ssl.enable", true);
                proto = "imaps";
            } else if(uri.getScheme().contains("+tls+"))
            {
                props.put("mail.imap.starttls.enable", true);
            }

            // OAuth accounts request XOAUTH2 and go back to the "imap" protocol name, while the
            // ssl.enable property set above stays.
            if(isOAUTH())
            {
                props.put("mail.imap.auth.mechanisms", "XOAUTH2");
                proto = "imap";
            }

            // Partial fetch is off and the fetch size is 1024 * 1024 = 1048576 under both the imap
            // and imaps prefixes, because proto may be either here.
            props.put("mail.imap.partialfetch", "false");
            props.put("mail.imap.fetchsize", String.valueOf(1024 * 1024));
            props.put("mail.imaps.partialfetch", "false");
            props.put("mail.imaps.fetchsize", String.valueOf(1024 * 1024));
            Session session = Session.getInstance(props);
            // Session.getInstance creates a new session on each call; the stored password is
            // passed as is, also for OAuth accounts.
            Store store = session.getStore(new URLName(proto, uri.getHost(), uri.getPort(), null, getIncomingUser(), getPassword()));
            store.connect();
            return store;
        }
        else if(proto.equals("smtp"))
        {
            if(isOAUTH())
            {
                props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
            }
            // SMTP authentication is requested for every connection.
            props.put("mail.smtp.auth", true);

            //Connect to SMTP or SSMTP
            Uri uri = Uri.parse(getTransportUri());
            // Unlike IMAP, ssl does not change the protocol name; it stays "smtp" with
            // mail.smtp.ssl.enable set.
            if(uri.getScheme().contains("+ssl+"))
            {
                props.put("mail.smtp.ssl.enable", true);
            } else if(uri.getScheme().contains("+tls+"))
            {
                props.put("mail.smtp.starttls.enable", true);
            }
            Session session = Session.getInstance(props);
            Transport transport = session.getTransport(new URLName(proto, uri.getHost(), uri.getPort(), null, getOutgoingUser(), getPassword()));
            transport.connect();
            return transport;
        }

        return null;
    }

    /**
     * Looks at the transport URI alone: "ews+tls+://..." gives true, while null or "" give false.
     */
    public static boolean isEWS(@NonNull Account account)
    {
        String str = account.getTransportUri();
        if(str == null)
            return false;
        else return str.startsWith("ews");
    }

    public String getInboxFolderName()
    {
        return mInboxFolderName;
    }

    public String getDraftsFolderName()
    {
        return mDraftsFolderName;
    }

    public String getArchiveFolderName()
    {
        return mArchiveFolderName;
    }

    public void setArchiveFolderName(String mArchiveFolderName)
    {
        this.mArchiveFolderName = mArchiveFolderName;
    }

    public void setDraftsFolderName(String mDraftsFolderName)
    {
        this.mDraftsFolderName = mDraftsFolderName;
    }

    public String getTrashFolderName()
    {
        return mTrashFolderName;
    }

    /**
     * Null is ignored, so the previous name (initially "") is kept.
     */
    public void setTrashFolderName(String mTrashFolderName)
    {
        if(mTrashFolderName == null)
            return;

        this.mTrashFolderName = mTrashFolderName;
    }

    public void setAutoExpandFolderName(String name)
    {
    }

    public String getSpamFolderName()
    {
        return mSpamFolderName;
    }

    public void setSpamFolderName(String mSpamFolderName)
    {
        this.mSpamFolderName = mSpamFolderName;
    }

    /**
     * No outbox name is kept; always null.
     */
    public String getOutboxFolderName()
    {
        return null;
    }

    synchronized public String getSentFolderName()
    {
        return mSentFolderName;
    }

    public void setSentFolderName(@NonNull String sentFolderName)
    {
        mSentFolderName = sentFolderName;
    }

    public void setInboxFolderName(String name)
    {
        this.mInboxFolderName = name;
    }

    /**
     * Set to 32768 (32 * 1024) by both constructors; the class has no setter for it.
     */
    public int getMaximumAutoDownloadMessageSize()
    {
        return maximumAutoDownloadMessageSize;
    }

    public String getOutgoingUser()
    {
        return mUserOut;
    }

    public void setOutgoingUser(String user)
    {
        mUserOut = user;
    }

    public String getIncomingUser()
    {
        return mUserIn;
    }

    public void setIncomingUser(String user)
    {
        mUserIn = user;
    }

    public String getStoreUri()
    {
        return mStoreUri;
    }

    public void setStoreUri(String storeUri)
    {
        mStoreUri = storeUri;
    }

    public String getTransportUri()
    {
        return mTransportUri;
    }

    public void setTransportUri(String transportUri)
    {
        mTransportUri = transportUri;
    }

    /**
     * Same layout as the constructors' transport URI; user and password go through
     * UrlEncodingHelper.encodeUtf8 before joining with ":", and a URISyntaxException leaves the
     * transport URI null.
     */
    public void setTransportUri(boolean ewsFlag, boolean ssl, String user, String password, String server, int port)
    {
        URI transportUri = null;
        try
        {
            transportUri = new URI(
                (ewsFlag ? Protocol.EWS : Protocol.SMTP) + "+" +
                    (ssl ? Protocol.SSL : Protocol.TLS) +
                    "+",
                UrlEncodingHelper.encodeUtf8(user) + ":" + UrlEncodingHelper.encodeUtf8(password) + ":" + AuthType.PLAIN,
                server,
                port,
                null, null, null);
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
        setTransportUri(transportUri == null ? null : transportUri.toString());
    }

    /**
     * This and the later flag and count getters return constants that no field backs.
     */
    public boolean allowRemoteSearch()
    {
        return false;
    }

    public boolean isOAUTH()
    {
        return getTransportUri().contains(".office365.com") || getOutgoingUser().endsWith("@gmail.com") || getOutgoingUser().endsWith("@googlemail.com");
    }

    public boolean isRemoteSearchFullText()
    {
        return false;
    }

    public boolean isPushPollOnConnect()
    {
        return false;
    }

    public int getDisplayCount()
    {
        return 0;
    }

    public boolean subscribedFoldersOnly()
    {
        return false;
    }

    public int getIdleRefreshMinutes()
    {
        return 0;
    }
}
