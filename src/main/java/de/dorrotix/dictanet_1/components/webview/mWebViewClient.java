/*
 * Shows a loading overlay while a WebView loads a page and removes it when the page has finished.
 * It acts only when the view is visible and the URL is http, https, data or points into
 * android_asset. The overlay goes into the container whose id is the WebView's own id. It is
 * handled for MainActivity and Contact_Activity; in other activities nothing happens. Subclasses
 * that override these callbacks must call super to keep the overlay in step.
 */
package de.dorrotix.dictanet_1.components.webview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.activities.contact_activity.Contact_Activity;
import de.dorrotix.dictanet_1.fragments.Loading_Fragment;
import de.dorrotix.dictanet_1.utils.FragmentUtils;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

public class mWebViewClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A hidden WebView loads without an overlay, so background loads do not cover the screen.
        if (view.getVisibility() == View.VISIBLE && needLLSF(url)) {
            if(view.getContext() instanceof MainActivity) {
                // The WebView's own id is used as the container, so the overlay sits in the view's
                // place in the layout.
                FragmentUtils.show(((MainActivity) view.getContext()).getSupportFragmentManager(), view.getId(), Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.progress_dialog_loading), GeneralUtils.LoadingAnimation.NO_ANIM);
            }else if(view.getContext() instanceof Contact_Activity){
                FragmentUtils.show((Contact_Activity)view.getContext(), ((Contact_Activity) view.getContext()).getSupportFragmentManager(), view.getId(), Loading_Fragment.TAG, Loading_Fragment.newInstance(R.string.progress_dialog_loading), GeneralUtils.LoadingAnimation.NO_ANIM);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The same visibility and URL test as at the start decides removal, so a shown overlay is
        // removed only if both still hold when loading ends.
        if (view.getVisibility() == View.VISIBLE && needLLSF(url)) {
            if(view.getContext() instanceof MainActivity) {
                FragmentUtils.remove(((MainActivity) view.getContext()).getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
            }else if(view.getContext() instanceof Contact_Activity){
                FragmentUtils.remove((Contact_Activity)view.getContext(), ((Contact_Activity) view.getContext()).getSupportFragmentManager(), Loading_Fragment.TAG, GeneralUtils.LoadingAnimation.NO_ANIM);
            }
        }
    }

    private boolean needLLSF(String url) {
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("data:") || url.contains("android_asset");
    }
}
