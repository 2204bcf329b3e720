/*
 * Shows a web search or page in a WebView and lets the bottom action bar archive, attach or share
 * the page as a PDF. Archive, attach and share each set mAction and call takeScreenshot, which
 * converts the current URL to a PDF in the temp folder through HTML2PDF. onWriteFinished then
 * branches on mAction: archive and attach only raise a flag and call onCancel, and onCancel does
 * the real work (attaching, encrypting into the import folder), deletes the PDF and removes this
 * fragment. The activity's top bar, bottom bar and pager are changed in onCreateView and restored
 * in onDetach.
 */
package de.dorrotix.dictanet_1.components.webview;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pdftron.pdf.utils.HTML2PDF;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Record;
import de.dorrotix.dictanet_1.components.tool_bars.Main_Bottom_Action_Bar;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.utils.FileManager;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.SecurityUtils;
import de.dorrotix.dictanet_1.utils.WFFile.WFFile;
import de.dorrotix.jHelper.FileHelper;

import java.io.File;

public class Google_Search_Fragment extends Fragment implements Main_Bottom_Action_Bar.btmBarButtonActions {

    public static final String TAG = Google_Search_Fragment.class.getName();
    public static final String SEARCH_URL = "https://www.google.com/search?q=";
    /**
     * Argument key for the URL to show; the WebView client overwrites it with each finished page
     * so a resume reopens the last page.
     */
    public static final String DATA_STRING = Google_Search_Fragment.class.getName() + ".DATA_STRING";
    public static final String ACT_PAGE = Google_Search_Fragment.class.getName() + ".ACT_PAGE";


    private Main_Bottom_Action_Bar btm_bar;
    private WebView webView;

    /**
     * Set by an archive request and acted on in onCancel, which encrypts the screenshot into the
     * import folder.
     */
    protected boolean archiveFile = false;
    /**
     * Set by an attach request and acted on in onCancel, which hands the screenshot to the main
     * screen.
     */
    protected boolean attachedFile = false;
    /**
     * PDF of the current page; while non-null, takeScreenshot reuses it instead of converting the
     * page again.
     */
    private File screenshot = null;

    /**
     * Pending bottom-bar action read by onWriteFinished: 1 archive, 2 attach, 4 share, 0 none yet.
     */
    int mAction = 0;

    public static Google_Search_Fragment newInstance(String uriString) {
        Google_Search_Fragment fragment = new Google_Search_Fragment();

        Bundle args = new Bundle();
        args.putString(DATA_STRING, uriString);
        args.putInt(ACT_PAGE, 0);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container there is nothing to inflate into, so no view is created.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_web_search, container, false);

        webView = view.findViewById(R.id.web_search_view);
        // The host must be MainActivity; its shared bottom bar is taken over and its buttons are
        // routed to this fragment.
        btm_bar = ((MainActivity) getContext()).bottomActBar;
        btm_bar.setButtonActions_Listener(this);
        btm_bar.set_Viewer_Config(false, true, false, true, true);
        ((MainActivity) getContext()).topActBar.set_Google_Config();
        //disable viewpager swipe
        ((MainActivity) getContext()).mPager.setUserInputEnabled(false);

        return view;
    }

    private void attachScreenShot() {
        if(AppMode.getMode() == AppMode.DEFAULT) {
            // In the default app mode a running recording is first moved to its paused state
            // before the item is attached.
            Main_Screen_Action_Record.getInstance().mainStateToPauseState(getContext());
        }
        if(getContext() != null) {
            Main_Container_Fragment.getMainScreenInstance(getContext()).attachItem(this.screenshot);
        }
    }

    private void archiveScreenShot() {
        // The archive name is built from the owner's name for both person fields and the page
        // title, with ".pdf" added.
        String fileName = WFFile.generateFilename(
                PersonRepo.getOwnerPerson().getName(),
                PersonRepo.getOwnerPerson().getName(),
                "",
                "0",
                webView.getTitle(),
                "",
                null,
                null) + ".pdf";

        WFFile tmpFile = new WFFile(FileManager.in_import.getAbsolutePath() + File.separator + fileName);

        // The screenshot is written encrypted with the owner's general password, into the import
        // folder, under the name that setFileStatus("2") returns.
        SecurityUtils.encryptAESFile(
                PersonRepo.getOwnerPerson().getGeneralEncPwd(true),
                screenshot,
                FileManager.in_import.getAbsolutePath() + File.separator + tmpFile.setFileStatus("2")
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of an outside browser, and each finished URL is
        // stored back into the arguments.
        webView.setWebViewClient(new mWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                getArguments().putString(DATA_STRING, url);
            }
        });
        String dataString = getArguments().getString(DATA_STRING);
        // The stored URL is loaded only when it differs from what the WebView already shows.
        // Example: after the user moves from the search result to page A, A is stored; on resume
        // getUrl() equals A, so nothing reloads.
        if (dataString != null && !dataString.isEmpty() && (webView.getUrl() == null || !webView.getUrl().equals(dataString))) {
            webView.loadUrl(dataString);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Gives the activity's bars and pager back their main-view setup and turns swiping back
        // on.
        super.onDetach();
        ((MainActivity) getContext()).topActBar.config(BaseLayout_ViewPager.MAIN_VIEW);
        ((MainActivity) getContext()).bottomActBar.config(BaseLayout_ViewPager.MAIN_VIEW);
        //enable viewpager swipe
        ((MainActivity) getContext()).mPager.setUserInputEnabled(true);
    }

    @Override
    public void onCancel() {
        // Attach runs before archive, and both run before the PDF is deleted, since both read the
        // file.
        if (attachedFile) {
            attachScreenShot();
        }
        if (archiveFile) {
            archiveScreenShot();
        }
        if (screenshot != null) {
            screenshot.delete();
        }

        if(getContext() != null) {
            FragmentUtils.remove(((FragmentActivity) getContext()).getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
        }
        // Removal by tag can throw if this fragment is no longer attached to a fragment manager;
        // the error is only printed.
        try{
            FragmentUtils.remove(getParentFragmentManager(), Google_Search_Fragment.TAG, GeneralUtils.LoadingAnimation.FROM_TOP);
        }catch (Exception e){
            e.printStackTrace();
        }
        btm_bar.set_Record_Config();
    }

    @Override
    public void onArchive() {
        if(getContext() != null) {
            // A loading overlay covers the screen while the page is converted; onCancel or a
            // failed conversion removes it.
            FragmentUtils.show(((MainActivity) getContext()).getSupportFragmentManager(), R.id.app_main_container, Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.progress_dialog_capturing), GeneralUtils.LoadingAnimation.NO_ANIM);
        }
        mAction = 1;
        takeScreenshot();
    }

    @Override
    public void onAttach() {
        if(getContext() != null) {
            FragmentUtils.show(((MainActivity) getContext()).getSupportFragmentManager(), R.id.app_main_container, Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.progress_dialog_capturing), GeneralUtils.LoadingAnimation.NO_ANIM);
        }
        mAction = 2;
        takeScreenshot();
    }

    @Override
    public void onShare() {
        // Sharing shows no loading overlay, unlike archive and attach.
        mAction = 4;
        takeScreenshot();
    }

    @Override
    public void onClipboard() {

    }

    public void loadUrl(String url) {
        if (url != null && !url.isEmpty()) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Returns true when the WebView used the back press for its own history, so the caller should
     * not handle it further.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    private void takeScreenshot() {
        if (screenshot == null) {
            screenshot = new File(FileManager.temp, GeneralUtils.createPicName(false).replace(".jpg", ".pdf"));
            // The page is converted from its URL, not from what is on screen; the output goes to
            // the temp folder under a picture name with ".jpg" changed to ".pdf".
            HTML2PDF.fromUrl(getContext(), webView.getUrl(), Uri.parse(screenshot.getParent()), screenshot.getName(), new HTML2PDF.HTML2PDFListener() {
                @Override
                public void onConversionFinished(String pdfOutput, boolean isComplete) {
                    // A PDF of 30000 bytes or less counts as unusable: it is deleted, the field is
                    // cleared and the overlay is removed with no message, so the chosen action
                    // does not run.
                    if (new File(pdfOutput).length() > 30000) {
                        onWriteFinished(pdfOutput, isComplete);
                    } else {
                        FileHelper.delete(screenshot);
                        screenshot = null;
                        if(getContext() != null) {
                            FragmentUtils.remove(((FragmentActivity) getContext()).getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                        }
                    }
                }

                @Override
                public void onConversionFailed(String error) {
                    screenshot = null;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), HTML2PDF.class.getSimpleName() + ": " + error, Toast.LENGTH_LONG).show();
                    }

                    if(getContext() != null) {
                        FragmentUtils.remove(((FragmentActivity) getContext()).getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
                    }
                }
            });
        } else {
            // An existing screenshot is reused, so the action runs at once without converting
            // again.
            onWriteFinished(null, false);
        }
    }

    public void onWriteFinished(String pdfOutput, boolean isComplete) {
        switch (mAction) {
            case 1:
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.attachment_saved, Toast.LENGTH_LONG).show();
                }
                archiveFile = true;
                // The bar's second argument follows !attachedFile, so the buttons shown depend on
                // whether the page was already attached.
                btm_bar.set_Viewer_Config(false, !attachedFile, false, true, false);

                onCancel();
                break;
            case 2:
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.attachment_added, Toast.LENGTH_LONG).show();
                }
                attachedFile = true;
                // The fifth argument follows !archiveFile, so the buttons shown depend on whether
                // the page was already archived.
                btm_bar.set_Viewer_Config(false, false, false, true, !archiveFile);

                onCancel();
                break;
            case 4:
                // share
                File file = null;
                if(screenshot != null) {
                    String fromPath = screenshot.getAbsolutePath();
                    // The shared copy gets a name with empty title fields and ".1.pdf" added,
                    // built from the owner's name like an archive name.
                    String toFileName = WFFile.generateFilename(PersonRepo.getOwnerPerson().getName(), PersonRepo.getOwnerPerson().getName(), "", "0","","",null, null) + ".1.pdf";
                    file = FileHelper.copy(fromPath, FileManager.temp.getAbsolutePath() + File.separator + toFileName);
                }

                if(file != null && file.exists()) {
                    btm_bar.shareAction(new WFFile(file.getAbsolutePath()));
                }
                break;
        }
    }
}
