package de.dorrotix.dictanet_1.components.tool_bars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.dorrotix.components.Custom_EditText_Clearable;
import de.dorrotix.components.Custom_TextView_AutoResize;
import de.dorrotix.components.Custom_TextView_Typeface;
import de.dorrotix.components.dialog.Alert_Dialog;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Left_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.webview.Google_Search_Fragment;
import de.dorrotix.dictanet_1.components.webview.Terms_Fragment;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;
import de.dorrotix.viewer.Viewer;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * Top bar of the main screen (and of the terms page). It builds its own children from
 * base_layout_top_action_bar: a left and a right button around a title area that shows either a
 * title, the title image, or the web search field, plus a badge. Each set_*_Config call sets all of
 * them, so the bar shows only that configuration; config(int) picks the one for a pager page.
 */
public class BaseLayout_Top_Action_Bar extends LinearLayout {

    public ImageButton icon_left;
    public ImageButton icon_right;
    public Custom_EditText_Clearable google_search;

    private ImageButton title_img;
    private Custom_TextView_AutoResize title;
    private Custom_TextView_Typeface badge;

    /**
     * Shows the general tip of the main screen.
     */
    public View.OnClickListener infoTable = view -> Alert_Dialog.showDialog(
            ((FragmentActivity) getContext()).getSupportFragmentManager(),
            Alert_Dialog.newInstance(R.string.dialog_header_simple, R.layout.dialog_info_body, R.string.dialog_msg_tip_main_screen, null));

    public BaseLayout_Top_Action_Bar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.base_layout_top_action_bar, this, true);

        icon_left = findViewById(R.id.top_action_bar_left_icon);
        icon_right = findViewById(R.id.top_action_bar_right_icon);
        title_img = findViewById(R.id.top_action_bar_img_title);
        title_img.setImageResource(R.drawable.header_ico_vector);
        title = findViewById(R.id.top_action_bar_title);
        google_search = findViewById(R.id.top_action_bar_google_search);
        badge = findViewById(R.id.top_action_bar_badge);
    }

    /**
     * Listeners
     */
    private final View.OnClickListener toMainPage = view -> ((MainActivity) getContext()).mPager.setCurrentItem(BaseLayout_ViewPager.MAIN_VIEW, true);

    private final View.OnClickListener returnToMainView = view -> ((MainActivity) getContext()).returnToHomeActivity(view);

    // one folder level up in the documents page, as the bottom bar's back button does
    private final View.OnClickListener documentsBack = view -> Left_Container_Fragment.getInstance(getContext()).onBack();

    private final View.OnClickListener closeArchive = view -> {
        MainActivity act = (MainActivity) getContext();
        Fragment viewer = act.getSupportFragmentManager().findFragmentByTag(Viewer.TAG);
        if (viewer != null)
            act.on_Navigate_Up((Viewer) viewer);
        act.mPager.setCurrentItem(BaseLayout_ViewPager.LEFT_VIEW, true);
    };

    private final View.OnClickListener closeWebSearch = view -> {
        Fragment fragment = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag(Google_Search_Fragment.TAG);
        if (fragment != null)
            ((Google_Search_Fragment) fragment).onCancel();
    };

    private final View.OnClickListener closeTerms = view -> FragmentUtils.remove(((FragmentActivity) getContext()).getSupportFragmentManager(), Terms_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);

    private final View.OnClickListener selectForDelete = view -> Left_Container_Fragment.toggleSelectBtnVisibility(getContext());


    public void config(int idx) {
        switch (idx) {
            case BaseLayout_ViewPager.LEFT_VIEW:
                setDocuments_Config();
                break;
            case BaseLayout_ViewPager.MAIN_VIEW:
                // In dragon training the bar keeps the training title while anything else changes.
                if (GeneralUtils.isDragonTrainingMode())
                    set_Viewer_Dragon_Config();
                else if (AppMode.getMode() == AppMode.DEFAULT)
                    setMain_Config();
                else
                    set_Record_Config();
                break;
            case BaseLayout_ViewPager.RIGHT_VIEW:
                set_Contacts_Config();
                break;
            default:
                manage(INVISIBLE, 0, null, null, INVISIBLE, 0, null);
                break;
        }
    }

    public void setMain_Config() {
        // The info button replaces the main screen's own info icon once that one was used.
        int info = Settings_Manager.getInstance().showInfoOn(Settings_Manager.INFO_ON_MAIN_SCREEN_GENERAL) ? INVISIBLE : VISIBLE;
        manage(info, R.drawable.ic_info_vector, infoTable, null, INVISIBLE, 0, null);
        manageBadges(VISIBLE);
    }

    public void setDocuments_Config() {
        manage(INVISIBLE, 0, null, getContext().getString(R.string.bar_title_documents), VISIBLE, R.drawable.ic_arrow_left_vector, toMainPage);
    }

    public void set_Mail_Dossier_Config(String name) {
        manage(INVISIBLE, 0, null, name, VISIBLE, R.drawable.ic_arrow_left_vector, documentsBack);
    }

    public void set_Mail_MessageList_Config(String name) {
        manage(INVISIBLE, 0, null, name, VISIBLE, R.drawable.ic_arrow_left_vector, documentsBack);
    }

    /**
     * The delete button is offered only while the archive holds entries.
     */
    public void set_Archive_Config(String name, boolean hasEntries) {
        manage(hasEntries ? VISIBLE : INVISIBLE, R.drawable.ic_delete_vector, hasEntries ? selectForDelete : null, name, VISIBLE, R.drawable.ic_arrow_left_vector, closeArchive);
    }

    private void set_Contacts_Config() {
        manage(INVISIBLE, 0, null, getContext().getString(R.string.bar_title_contacts), VISIBLE, R.drawable.ic_arrow_left_vector, toMainPage);
    }

    public void set_Record_Config() {
        manage(INVISIBLE, 0, null, null, INVISIBLE, 0, null);
    }

    public void set_Viewer_Dragon_Config() {
        manage(INVISIBLE, 0, null, getContext().getString(R.string.dialog_header_dragon), INVISIBLE, 0, null);
    }

    public void set_Contact_Dragon_Config() {
        manage(INVISIBLE, 0, null, getContext().getString(R.string.ca_dragon_subject), INVISIBLE, 0, null);
    }

    public void set_Journal_Config() {
        manage(INVISIBLE, 0, null, getContext().getString(R.string.bar_title_journal), VISIBLE, R.drawable.ic_arrow_left_vector, returnToMainView);
    }

    /**
     * The search field shows the running query in place of the title; the right button closes the
     * search page.
     */
    public void set_Google_Config() {
        manage(INVISIBLE, 0, null, null, VISIBLE, R.drawable.ic_close_vector, closeWebSearch);
        title_img.setVisibility(GONE);
        google_search.setVisibility(VISIBLE);
    }

    public void set_STM_Config() {
        manage(INVISIBLE, 0, null, getContext().getString(R.string.txt_chat_title), INVISIBLE, 0, null);
    }

    public void set_OSE_Config() {
        manage(INVISIBLE, 0, null, getContext().getString(R.string.ose_ose_header), INVISIBLE, 0, null);
    }

    /**
     * Until the terms are accepted the page can only be left by accepting them.
     */
    public void set_Terms_Config(boolean accepted) {
        manage(INVISIBLE, 0, null, getContext().getString(R.string.bar_footer_terms), accepted ? VISIBLE : INVISIBLE, R.drawable.ic_arrow_left_vector, accepted ? closeTerms : null);
    }

    public void set_Imprint_Config() {
        manage(INVISIBLE, 0, null, getContext().getString(R.string.bar_footer_imprint), VISIBLE, R.drawable.ic_arrow_left_vector, closeTerms);
    }

    public void set_DSGVO_Config() {
        manage(INVISIBLE, 0, null, getContext().getString(R.string.bar_title_data_protection), INVISIBLE, 0, null);
    }

    /**
     * Sets the whole bar. A null title shows the title image instead of a text; the search field
     * and the badge are hidden.
     */
    private void manage(int leftVis, int leftDrawable, View.OnClickListener leftAction, String titleText,
                        int rightVis, int rightDrawable, View.OnClickListener rightAction) {
        icon_left.setVisibility(leftVis);
        if (leftDrawable != 0)
            icon_left.setImageResource(leftDrawable);
        icon_left.setOnClickListener(leftAction);

        icon_right.setVisibility(rightVis);
        if (rightDrawable != 0)
            icon_right.setImageResource(rightDrawable);
        icon_right.setOnClickListener(rightAction);
        icon_right.setContentDescription(rightAction != null ? getContext().getString(R.string.ui_accessibility_action_back) : "");

        google_search.setVisibility(GONE);
        if (titleText == null) {
            title.setVisibility(GONE);
            title_img.setVisibility(VISIBLE);
        } else {
            title_img.setVisibility(GONE);
            title.setVisibility(VISIBLE);
            title.setText(titleText);
        }
        badge.setVisibility(GONE);
    }

    /**
     * The badge counts the unread received dictations (status "0" or none), one per UID.
     */
    public void manageBadges(int visibility) {
        badge.setVisibility(GONE);
        if (visibility != VISIBLE)
            return;

        final ArrayList<String> uids = new ArrayList<>();
        FileFilter countUnread = pathname -> {
            if (pathname.isDirectory())
                return true;
            if (WFFile.isValidFile(pathname)) {
                WFFile file = new WFFile(pathname.getPath());
                if ((file.getFileStatus().equals("0") || file.getFileStatus().equals("not_found")) && !uids.contains(file.getUID()))
                    uids.add(file.getUID());
            }
            return false;
        };
        for (File folder : new File[]{FileManager.in_mail, FileManager.in_ftp, FileManager.in_import})
            FileHelper.listFilesRecursive(folder, countUnread, FileHelper.INFINITE);

        if (uids.size() > 0) {
            badge.setText(String.valueOf(uids.size()));
            badge.setVisibility(VISIBLE);
        }
    }
}
