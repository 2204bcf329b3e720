/*
 * Shows the terms, imprint or privacy text in a WebView, either from a URL or as inline HTML, with
 * its own top and bottom bars from the layout. The URL or HTML comes from the arguments, and
 * onResume picks the bar setup from it on every resume: the terms file name, the imprint file
 * name, or otherwise the privacy setup. The two static runnables hold the caller's reject and
 * accept actions and are handed only to the privacy bottom bar. mailto links and PDF links are
 * passed to other apps through intents; other links stay in the WebView.
 */
package de.dorrotix.dictanet_1.components.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.tool_bars.BaseLayout_Top_Action_Bar;
import de.dorrotix.dictanet_1.components.tool_bars.Main_Bottom_Action_Bar;
import de.dorrotix.dictanet_1.utils.Settings_Manager;
import de.dorrotix.viewer.utils.Ext_Utils;

public class Terms_Fragment extends Fragment {

    public static final String TAG = Terms_Fragment.class.getName();
    public static final String DATA_STRING = Terms_Fragment.class.getName() + ".DATA_STRING";
    public static final String ACT_PAGE = Terms_Fragment.class.getName() + ".ACT_PAGE";
    /**
     * Static, so they belong to whichever newInstance call came last, not to one fragment object.
     */
    static Runnable _postActionAccept = null;
    static Runnable _postActionReject = null;
    /**
     * Points to the most recently created or resumed instance, until that instance is destroyed.
     */
    public static Terms_Fragment mInstance = null;


    private Main_Bottom_Action_Bar btm_bar;
    public BaseLayout_Top_Action_Bar top_bar;
    private WebView webView;

    public static Terms_Fragment newInstance(String uriString) {
        mInstance = new Terms_Fragment();
        // Cleared so that callbacks from an earlier privacy screen are not passed to this one's
        // bottom bar.
        _postActionAccept = null;
        _postActionReject = null;

        Bundle args = new Bundle();
        args.putString(DATA_STRING, uriString);
        args.putInt(ACT_PAGE, 0);
        mInstance.setArguments(args);

        return mInstance;
    }

    public static Terms_Fragment newInstance(String uriString, Runnable postActionReject, Runnable postActionAccept) {
        mInstance = new Terms_Fragment();
        // Note the order: the reject action comes before the accept action in the parameters, but
        // the bar receives accept first.
        _postActionAccept = postActionAccept;
        _postActionReject = postActionReject;

        Bundle args = new Bundle();
        args.putString(DATA_STRING, uriString);
        args.putInt(ACT_PAGE, 0);
        mInstance.setArguments(args);

        return mInstance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_terms, container, false);

        webView = view.findViewById(R.id.terms_view);
        top_bar = view.findViewById(R.id.terms_top_bar);
        btm_bar = view.findViewById(R.id.terms_btm_bar);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mInstance = this;

        webView.onResume();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new mWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();

                if (url.startsWith("mailto:")) {
                    // A mailto link opens an outgoing send intent with the parsed recipient; with
                    // no recipient an empty address list is sent.
                    String to = MailTo.parse(url).getTo();
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("application/octet-stream");
                    i.putExtra(Intent.EXTRA_EMAIL, to == null ? new String[0] : new String[]{to});
                    startActivity(i);
                    return true;
                }

                // PDF links are opened by a viewer app; if no app can take the intent, the tap
                // does nothing and the page stays.
                if (Ext_Utils.isPDF(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }

                    return true;
                }

                // Any other URL goes through the default WebViewClient rule, so it loads inside
                // this WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setPadding(0, 0, 0, 0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.invokeZoomPicker();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.requestLayout();

        String dataString = getArguments().getString(DATA_STRING);
        // Both branches of the inner check end in loadUrl, while any other data string is treated
        // as raw HTML for loadDataWithBaseURL. Example: a string ending with the terms file name
        // sets up the terms bars from the stored accepted state; one ending with the imprint name
        // sets up the imprint bars.
        if (Ext_Utils.isHtml(dataString) || dataString.startsWith("http")) {
            if (dataString.endsWith(getString(R.string.ca_sett_terms_htm_name))) {
                top_bar.set_Terms_Config(Settings_Manager.getInstance().isTermsAccepted());
                btm_bar.set_Terms_Config(Settings_Manager.getInstance().isTermsAccepted());
            } else if (dataString.endsWith(getString(R.string.ca_sett_imprint_htm_name))) {
                top_bar.set_Imprint_Config();
                btm_bar.set_Imprint_Config();
            }else { //dsgvo
                top_bar.set_DSGVO_Config();
                btm_bar.set_DSGVO_Config(_postActionAccept, _postActionReject);
            }
            if(!dataString.isEmpty()) {
                webView.loadUrl(dataString);
            }
        }else {
            top_bar.set_DSGVO_Config();
            btm_bar.set_DSGVO_Config(_postActionAccept, _postActionReject);
            if(!dataString.isEmpty()) {
                // With a null base URL the inline HTML has no origin to resolve relative links
                // against.
                webView.loadDataWithBaseURL(null, dataString, "text/html", "utf-8", null);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView belongs to the view and is destroyed with it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The WebView is destroyed with the view and must not be used afterwards.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops loading and pauses the page on pause; onResume loads it again from the arguments.
        webView.stopLoading();
        webView.onPause();
    }

    public void loadUrl(String url) {
        if (url != null && !url.isEmpty()) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Returns false once the view is gone or the history is empty, leaving the back press to the
     * caller.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }
}
