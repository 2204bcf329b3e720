/*
 * Tests a mail account off the UI thread by sending a test message to the account's own address,
 * then finding and deleting it in the inbox. EWS accounts use ExchangeService for both steps; all
 * other accounts use SMTP followed by IMAP. The incoming step runs only after a successful send,
 * with a one-second pause between the two steps. Failures are broadcast at once as BC_ERR through
 * showException. Full success is broadcast from onPostExecute as BC_TEST_RESULTS with the
 * account's data bundle, and MailBroadcastReceiver handles both.
 */
package de.dorrotix.dictanet_1.mail;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.fragments.Dedicated_Mailclient_Settings_Fragment;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.mail.ews.EwsConnector;
import de.dorrotix.dictanet_1.mail.ews.EwsUtility;
import de.dorrotix.dictanet_1.revised.services.components.Exception_Broadcaster_Thread;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.jHelper.Logger;
import de.dorrotix.jHelper.mail.Account;

import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.search.SubjectTerm;

import java.util.Properties;

import microsoft.exchange.webservices.data.autodiscover.exception.AutodiscoverLocalException;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.LogicalOperator;
import microsoft.exchange.webservices.data.core.enumeration.search.SortDirection;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

public class MailTestSetup extends AsyncTask<Void, Integer, Boolean> {
    public static final String DATA_BUNDLE = "DATA_BUNDLE";
    public static final String MSG = "MSG";

    /**
     * Must be a FragmentActivity: onPreExecute casts it to reach the fragment manager, and all
     * broadcasts are sent through it.
     */
    private Context mCtx;
    private Account mAccount;

    public MailTestSetup(Context mCtx, Account mAccount) {
        this.mCtx = mCtx;
        this.mAccount = mAccount;
    }

    @Override
    protected void onPreExecute() {
        // Show loading Animation:
        FragmentManager fm = ((FragmentActivity) mCtx).getSupportFragmentManager();
        if (fm != null) {
            // Avoids stacking a second loading overlay when one with the same tag is already
            // shown.
            if (fm.findFragmentByTag(Loading_Fragment.TAG) == null) {
                // Contact_Activity hosts the overlay in its form layout; every other activity uses
                // app_main_container.
                if (mCtx instanceof Contact_Activity) {
                    FragmentUtils.show(fm, R.id.activity_data_form_base_layout, Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.EMAIL_CONNECTING), GeneralUtils.LoadingAnimation.NO_ANIM);
                }
                else {
                    FragmentUtils.show(fm, R.id.app_main_container, Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.EMAIL_CONNECTING), GeneralUtils.LoadingAnimation.NO_ANIM);
                }

            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        /* Easy approach for Exchange: EWS*/
        if (Account.isEWS(mAccount)) {
            if (testOutgoingEWS()) {
                try {
                    // If the pause is interrupted, the exception is only printed and the incoming
                    // check still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return testIncomingEWS();
            }
        }
        else {
            if (testSMTP()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return testIMAP();
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean testOutgoingEWS() {
        ExchangeService service = null;
        try {
            service = EwsConnector.connect(mAccount);

            EmailMessage msg = new EmailMessage(service);

            // The mail is addressed to the account itself, so the incoming check can look for it
            // in that account's inbox.
            msg.getToRecipients().add(mAccount.getEmail());
            // The subject is smtp_test_subject formatted with app_name.
            msg.setSubject(String.format(mCtx.getString(R.string.smtp_test_subject), mCtx.getString(R.string.app_name)));

            msg.setBody(MessageBody.getMessageBodyFromText(String.format(mCtx.getString(R.string.smtp_test_body), mCtx.getString(R.string.app_name))));

            EwsUtility.setHeader(msg, "User-Agent", "Dorrotix Mail for Android");

            msg.send();

            return true;
        }
        catch (ServiceRequestException e) {
            // Any request error resets the autodiscover URL to null before the status is examined.
            EwsConnector.setAutoDiscoverURL(null);

            String mssg = e.getMessage();

            // The HTTP status is read from the message text. A 401 shows the authentication error.
            // A 404 hands the account to Dedicated_Mailclient_Settings_Fragment.testSettings
            // without a BC_ERR broadcast. Any other status broadcasts the exception text.
            if(mssg.contains("(401)")) {
                showException(mCtx.getString(R.string.account_setup_failed_dlg_err_auth));
            }
            else if (mssg.contains("(404)")) {
                Dedicated_Mailclient_Settings_Fragment.testSettings(mCtx, mAccount);
            }
            else {
                showException(Exception_Broadcaster_Thread.getMssg(e));
            }
        } catch (AutodiscoverLocalException e) {
            showException(mCtx.getString(R.string.account_setup_failed_dlg_ews));
        }
        catch(Exception e) {
            showException(Exception_Broadcaster_Thread.getMssg(e));
        }
        finally {
            // close runs on every path once a service was obtained, including after a failed send.
            if (service != null) {
                service.close();
            }
        }

        return false;
    }

    private boolean testIncomingEWS() {
        ExchangeService service = null;
        try {
            service = EwsConnector.connect(mAccount);

            // Loads up to 10 inbox items, oldest received first, with only id, subject and receive
            // time in the first query.
            ItemView view = new ItemView(10);
            view.getOrderBy().add(ItemSchema.DateTimeReceived, SortDirection.Ascending);
            view.setPropertySet(new PropertySet(BasePropertySet.IdOnly, ItemSchema.Subject, ItemSchema.DateTimeReceived));

            // Matches the fixed substring "SMTP Test" in the subject, not the formatted subject
            // used when sending.
            FindItemsResults<Item> findResults = service.findItems(WellKnownFolderName.Inbox, new SearchFilter.SearchFilterCollection(LogicalOperator.Or, new SearchFilter.ContainsSubstring(ItemSchema.Subject, "SMTP Test")), view);

            service.loadPropertiesForItems(findResults, PropertySet.FirstClassProperties);

            for (Item item : findResults) {
                // Matches are moved to Deleted Items, not removed permanently.
                item.delete(DeleteMode.MoveToDeletedItems);
            }

            // Returns true even when nothing matched, so the step passes before the test mail
            // arrives.
            return true;
        } catch (ServiceRequestException e) {
            String mssg = e.getMessage();

            if(mssg.contains("(401)")) {
                showException(mCtx.getString(R.string.account_setup_failed_dlg_err_auth));
            } else if (mssg.contains("(404)")) {
                // Here the autodiscover URL is reset only on a 404, whereas testOutgoingEWS resets
                // it on every request error.
                EwsConnector.setAutoDiscoverURL(null);
                Dedicated_Mailclient_Settings_Fragment.testSettings(mCtx, mAccount);
            } else {
                showException(Exception_Broadcaster_Thread.getMssg(e));
            }
        }
        catch (Exception e) {
            showException(Exception_Broadcaster_Thread.getMssg(e));
        }
        finally {
            if (service != null) {
                service.close();
            }
        }

        return false;
    }

    private boolean testSMTP() {
        Transport tr = null;
        try {
            // If connect yields null, sending is skipped and false is returned without any
            // broadcast.
            tr = (Transport) mAccount.connect("smtp");

            if (tr != null) {
                // An empty Session is enough, since it is only used to build the message; sending
                // goes through the Transport that is already connected.
                MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));

                msg.setHeader("User-Agent", "Dorrotix Mail for Android");
                msg.setFrom(new InternetAddress(mAccount.getEmail()));
                msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mAccount.getEmail()));
                msg.setSubject(String.format(mCtx.getString(R.string.smtp_test_subject), mCtx.getString(R.string.app_name)));
                msg.setText(String.format(mCtx.getString(R.string.smtp_test_body), mCtx.getString(R.string.app_name)));
                // saveChanges updates the MIME headers before the message is handed to
                // sendMessage.
                msg.saveChanges();

                tr.sendMessage(msg, msg.getRecipients(Message.RecipientType.TO));

                return true;
            }
        } catch (MessagingException e) {
            // Any messaging failure shows the generic err_mail_non_sense text; the detailed
            // message goes only to the log.
            showException(mCtx.getString(R.string.err_mail_non_sense));

            Logger.log(Exception_Broadcaster_Thread.getMssg(e));
        } finally {
            if (tr != null) {
                try {
                    tr.close();
                } catch (MessagingException ignored) {
                }
            }
        }

        return false;
    }

    private boolean testIMAP() {
        Store store = null;
        Folder inbox = null;
        try {
            store = (Store) mAccount.connect("imap");

            if (store != null) {
                inbox = store.getFolder("INBOX");
                // READ_WRITE is required so the DELETED flag can be set on the matches.
                inbox.open(Folder.READ_WRITE);

                // Searches for the same formatted subject that testSMTP sent.
                SubjectTerm term = new SubjectTerm(String.format(mCtx.getString(R.string.smtp_test_subject), mCtx.getString(R.string.app_name)));

                Message[] messages = inbox.search(term);

                if (messages.length != 0) {
                    // get the information
                    FetchProfile fp = new FetchProfile();
                    fp.add(FetchProfile.Item.ENVELOPE);
                    inbox.fetch(messages, fp);
                    // ready to delete the mail
                    for (int i = 0; i < messages.length; i++) {
                        messages[i].setFlag(Flags.Flag.DELETED, true);
                    }
                }

                // close(true) expunges the flagged messages. The finally block then finds the
                // folder closed and skips its own close(false).
                inbox.close(true);
                store.close();

                // Returns true even when no message matched.
                return true;
            }
        } catch (Exception e) {
            // Unlike testSMTP, this catches every Exception, including runtime ones, and reports
            // each with the same generic text.
            showException(mCtx.getString(R.string.err_mail_non_sense));

            Logger.log(Exception_Broadcaster_Thread.getMssg(e));
        } finally {
            // After an error, close(false) releases the folder without expunging anything flagged
            // so far.
            if (inbox != null && inbox.isOpen()) {
                try {
                    inbox.close(false);
                } catch (MessagingException ignored) {
                }
            }
            if (store != null && store.isConnected()) {
                try {
                    store.close();
                } catch (MessagingException ignored) {
                }
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A false result sends nothing here, because failures were already broadcast by
        // showException or passed on to testSettings on a 404.
        if (result) {
            Intent i = new Intent(MailBroadcastReceiver.BC_TEST_RESULTS);

            i.putExtra(DATA_BUNDLE, mAccount.getDataBundle());
            mCtx.sendBroadcast(i);
        }
    }

    /**
     * Called from the background thread during the tests; MailBroadcastReceiver reads the text
     * from the MSG extra.
     */
    public void showException(String message) {
        Intent i = new Intent(MailBroadcastReceiver.BC_ERR);

        i.putExtra(MSG, message);
        mCtx.sendBroadcast(i);
    }

}
