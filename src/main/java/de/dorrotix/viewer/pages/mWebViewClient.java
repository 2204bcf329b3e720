/*
 * A WebViewClient that tells a layout_Actions listener when to show and hide a loading view. Both
 * the start and the finish notification fire only while the WebView is visible and the URL is
 * http, https or data, or contains android_asset. Other URLs leave the loading view alone.
 */
package de.dorrotix.viewer.pages;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class mWebViewClient extends WebViewClient {

    /**
     * May be null, and each notification checks it first.
     */
    private layout_Actions actions_Callback;
    public mWebViewClient(layout_Actions callback) {
        actions_Callback = callback;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // A hidden WebView never triggers the loading view, even for a matching URL.
        if(view.getVisibility() == View.VISIBLE && needLLSF(url)) {

            if (actions_Callback != null)
                actions_Callback.start_Loading_View();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if(view.getVisibility() == View.VISIBLE && needLLSF(url)) {

            if (actions_Callback != null)
                actions_Callback.finishing_Loading_View();
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean needLLSF(String url) {
        return  url.startsWith("http://") ||
                url.startsWith("https://") ||
                url.startsWith("data:") ||
                url.contains("android_asset");
    }

    /**
     * Defines the actions that can be perform in the view layout
     */
    public interface layout_Actions {

        void start_Loading_View();
        void finishing_Loading_View();
    }
}
