/*
 * Options dialog for the main screen: a version line and buttons for a support mail, toggling help
 * tips, settings, the media library page, the imprint and OK. Every button listener dismisses the
 * dialog. Settings and imprint first take the host as a MainActivity and then show a fragment in
 * app_main_container. The tips label and toggle both read the shared Settings_Manager flags
 * through allTipsEnabled. show() replaces an existing instance under TAG and adds the transaction
 * to the back stack.
 */
package de.dorrotix.dictanet_1.components.tool_bars;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.dorrotix.components.utils.TypefaceUtils;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.webview.Terms_Fragment;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.fragments.Dedicated_Settings_Fragment;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.jHelper.preferences.PrefConstants;
import de.dorrotix.jHelper.preferences.SharedPreference;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Main_Screen_Options_Dialog_Fragment extends DialogFragment {

    /**
     * Fully qualified class name, used both to find an existing dialog and as the back stack entry
     * name.
     */
    private static final String TAG = Main_Screen_Options_Dialog_Fragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout mContentView = (LinearLayout) inflater.inflate(R.layout.fragment_main_screen_options, container, false);

        TextView mainViewVersionTxt = mContentView.findViewById(R.id.options_version);
        // Fills the format string with the text from getAppVersion and the current calendar year.
        String version = String.format(getString(R.string.main_view_version_txt), getAppVersion(), Calendar.getInstance().get(Calendar.YEAR));
        // Experimental builds get an extra line holding only a label.
        if (GeneralUtils.isExperimentalBuild()) {
            version += "\nExp: ";
        }
        mainViewVersionTxt.setText(version);

        Button support = mContentView.findViewById(R.id.options_support);
        TypefaceUtils.setTypeface_Button(support);
        support.setOnClickListener(onSupportClicked);
               
        Button tips = mContentView.findViewById(R.id.options_reset_tips);
        TypefaceUtils.setTypeface_Button(tips);
        // The label reflects the tip flags as they are when the view is built.
        setTipsBtnLbl(tips);
        tips.setOnClickListener(onTipsClicked);

        Button settings = mContentView.findViewById(R.id.options_user_settings);
        TypefaceUtils.setTypeface_Button(settings);
        settings.setOnClickListener(onSettingsClicked);

        Button mediathek = mContentView.findViewById(R.id.options_media_center);
        TypefaceUtils.setTypeface_Button(mediathek);
        mediathek.setOnClickListener(onMediathekClicked);

        Button imprint = mContentView.findViewById(R.id.options_imprint);
        TypefaceUtils.setTypeface_Button(imprint);
        imprint.setOnClickListener(onImprintClicked);

        Button ok = mContentView.findViewById(R.id.options_ok);
        TypefaceUtils.setTypeface_Button(ok);
        ok.setOnClickListener(onOkClicked);

        return mContentView;
    }


    /**
     * The hide text appears only when every tip is on; a single disabled tip is enough for the
     * show text.
     */
    private void setTipsBtnLbl(Button tips) {
        if (allTipsEnabled())
            tips.setText(getString(R.string.main_view_help_hide));
        else
            tips.setText(getString(R.string.main_view_help_show));
    }


    /**
     * Combines the Settings_Manager flags with &&, stopping at the first one that is off; a flag
     * not listed here affects neither the label nor the toggle decision.
     */
    private boolean allTipsEnabled() {
        return Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_SOUND_QUALITY_CHANGED) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MISSING_TRANSPORT) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_CONTACTS_SCREEN) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MAIN_SCREEN) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_CONTACT_ADDING) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_SCLIP) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACH) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_DOCUMENTS) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_GESTURE) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACHMENT) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_OWNER) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_GOOGLE_SEARCH) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_OSE_BTN) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MAIL_LARGE_FILES) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_REC_BTN) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MAIN_SCREEN_KRYPT) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MAIN_SCREEN_KRYPT_MAIL) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MAIN_SCREEN_NAV_CONTACT) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MODE_SWITCH) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_WRITE_MAIL) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_SCLIP_REPLY_TEXT) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_SCLIP_REPLY_VOICE) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_SCLIP_DOCUMENTS) &&
               Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_ATTACH_ICON);
    }

    /**
     * Builds the version line with a date derived from the version literal: characters 2 to 6 are
     * read as a two-digit year and a week, and the part from index 8 on as a day offset.
     */
    public String getAppVersion() {
        Date date = new Date(0L);
        int days = Integer.parseInt("7.24.33.4".substring(8)) - 1;
        // substring(2,7) of the same literal is 24.33, the text parsed with the yy.w pattern.
        String version = "7.24.33.4".substring(2,7);
        // With only a year and a week given, parsing resolves to the first day of that week under
        // German week rules, and the offset counts from that day.
        SimpleDateFormat parser = new SimpleDateFormat("yy.w", Locale.GERMANY);
        try {
            // On a ParseException date keeps new Date(0L), so the epoch plus the offset is shown.
            date = parser.parse(version);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The day offset is converted to milliseconds and added before formatting as yyyy-MM-dd.
        return "Version 7.24.33.4 (" + DateFormat.format("yyyy-MM-dd", date.getTime()+days*24*60*60*1000).toString() + ")";
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature must be requested before the window content is set, which
        // DialogFragment does after this method returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // hide the dialog title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    private View.OnClickListener onOkClicked = view -> dismiss();


    /**
     * Composes a support mail with device details and all log files attached, hands it to any app
     * that can send it, then closes the dialog.
     */
    private View.OnClickListener onSupportClicked = view -> {
        String mailAddr = "support@vendor.example";
        Settings_Manager settings = Settings_Manager.getInstance();
        String info = "";
        String separator = "    ";
        // Four empty lines come first, leaving room for the user's own text above the device
        // details.
        info += "\n\n\n\n";
        info += separator + "Model:    " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " (" + android.os.Build.DEVICE + ")" + "\n";
        info += separator + "Android:  " + android.os.Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")" + "\n";
        info += separator + "Version:  " + "7.24.33.4" + "\n";
        info += separator + "User:     " + SharedPreference.getInstance().getValueString(PrefConstants.APP_FIREBASE_KEY) + "\n";
        info += separator + "Benutzer: " + PersonRepo.getOwnerPerson().getName() + "\n";
        // The owner's address is included only when Settings_Manager reports valid mail data;
        // otherwise the line stays empty.
        info += separator + "E-Mail:   " + (settings.isMailDataValid() ? PersonRepo.getOwnerPerson().getMail() : "") + "\n";
        info += "\n" + getString(R.string.mail_body_signature, getString(R.string.app_name));

        ArrayList<Uri> attachments = new ArrayList<Uri>();
        File logFileFolder = new File(FileManager.root, "logs");
        // listFiles returns null when the folder is missing or unreadable; in that case or for an
        // empty folder the attachment list stays empty.
        if (logFileFolder.listFiles() != null && logFileFolder.listFiles().length > 0) {
            for (File file : logFileFolder.listFiles()) {
                if (file != null && file.exists()) {
                    // The authority must match a FileProvider declared by the app whose paths
                    // cover this folder; otherwise getUriForFile throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(getContext(), "de.dorrotix.dictanet_1.provider", file);
                    attachments.add(uri);
                }
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailAddr });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Android DictaNet Support");
        intent.putExtra(Intent.EXTRA_TEXT, info);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);

        // Without an app that handles the intent nothing is started and no message is shown; the
        // dialog closes in both cases.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
        dismiss();
    };


    /**
     * Turns every tip off when all are on, otherwise turns all on, so a mixed state becomes all
     * on.
     */
    private View.OnClickListener onTipsClicked = view -> {
        boolean allEnabled = allTipsEnabled();
        Settings_Manager.getInstance().manageInfoOn(!allEnabled);

        // update button label
        setTipsBtnLbl((Button)view);

        // close dialog
        dismiss();
    };


    /**
     * The cast needs a MainActivity host; the activity is taken before dismiss, then the settings
     * fragment is shown in app_main_container under its TAG.
     */
    private View.OnClickListener onSettingsClicked = view -> {
        MainActivity activity = (MainActivity) getContext();
        // close dialog
        dismiss();
        FragmentUtils.show(activity.getSupportFragmentManager(), R.id.app_main_container, Dedicated_Settings_Fragment.TAG, Dedicated_Settings_Fragment.newInstance(), GeneralUtils.LoadingAnimation.NO_ANIM);
    };


    private View.OnClickListener onMediathekClicked = view -> {
        // ACTION_VIEW with the browsable category opens the media library page in a browser.
        Intent mediathekStart = new Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.parse("https://www.vendor-online.example/media_library"));
        startActivity(mediathekStart);
        dismiss();
    };


    private View.OnClickListener onImprintClicked = view -> {
        MainActivity activity = (MainActivity) getContext();
        // The asset file name comes from a string resource, so each resource variant can point at
        // its own imprint page.
        String uri = "file:///android_asset/" + getString(R.string.ca_sett_imprint_htm_name);
        // close dialog
        dismiss();
        FragmentUtils.show(activity.getSupportFragmentManager(), R.id.app_main_container, Terms_Fragment.TAG, Terms_Fragment.newInstance(uri), GeneralUtils.LoadingAnimation.NO_ANIM);
    };




    /**
     * A previous instance is removed in the same transaction, so a new call replaces it; the back
     * stack entry lets Back pop the transaction and dismiss the dialog.
     */
    public static void show(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();

        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(TAG);

        Main_Screen_Options_Dialog_Fragment frag = new Main_Screen_Options_Dialog_Fragment();
        frag.show(ft, TAG);
    }

}
