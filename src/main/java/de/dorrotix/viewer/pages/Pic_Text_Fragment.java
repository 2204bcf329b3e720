package de.dorrotix.viewer.pages;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import de.dorrotix.viewer.R;
import de.dorrotix.viewer.Viewer;
import de.dorrotix.viewer.beans.Dummy_Item;

public class Pic_Text_Fragment extends Viewer_Fragment implements mWebViewClient.layout_Actions {

    private WebView webView;

    /**
     * openableFile picks text mode in loadData; the temp flag is stored, but initValues reads back
     * only the item and openableFile.
     */
    public static Pic_Text_Fragment newInstance (Dummy_Item doc_item, boolean openableFile, boolean temp_file) {
        Pic_Text_Fragment fragment = new Pic_Text_Fragment();
        Bundle args = new Bundle();

        args.putParcelable(ITEM_TO_OPEN, doc_item);
        args.putBoolean (OPENABLE_FILE, openableFile);
        args.putBoolean (TEMP_FILE, temp_file);

        fragment.setArguments(args);

        return fragment;
    }
    
    public Pic_Text_Fragment () {

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate (R.layout.pic_text_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set in onResume, which runs after onViewCreated, so touches before the first resume are
        // not forwarded because of the null check.
        _callback = (Viewer) getParentFragment();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);

        webView = (WebView)view.findViewById (R.id.pic_text_viewer);

        // Wird für alle Bild/Text Seiten verwendet
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch (View view, MotionEvent motionEvent) {
                if (_callback != null)
                    _callback.onTouch(itemToOpen, view, motionEvent);

                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // zooms.
                return false;
            }
        });

        loading = view.findViewById (R.id.status);

        disableHardwareAcc ();

        initValues ();
    }

    protected void disableHardwareAcc () {
        webView.setLayerType (View.LAYER_TYPE_SOFTWARE, null);
    }

    protected void initValues () {
        // An item that is already set is loaded again without reading the arguments.
        if (itemToOpen != null) {
            loadData();
        } else if (getArguments() != null) {
            Bundle arg = getArguments();

            itemToOpen = arg.getParcelable (ITEM_TO_OPEN);
            openableFile = arg.getBoolean (OPENABLE_FILE);

            loadData();

        } else {
            remove (getFragmentManager());
        }
    }

    public void loadData () {
        webView.setWebViewClient (new mWebViewClient (this));

        webView.setPadding (0,0, 0, 0);
        // 0 leaves the WebView's default scale; image mode overrides it further down with
        // getScale.
        webView.setInitialScale (0);
        webView.getSettings().setAllowFileAccess(true);

        if (openableFile) {
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.requestLayout();

            String file;

            // A decoded path ending in ".rtf" is replaced by the original file path.
            if (itemToOpen.getDecPath() != null) {
                file = itemToOpen.getDecPath();

                if (file.endsWith(".rtf"))
                    file = itemToOpen.getFilePath();
            } else {
                file = itemToOpen.getFilePath();
            }

            webView.loadUrl("file://" + file);
        } else {
            WebSettings settings = webView.getSettings();
            settings.setSupportZoom (true);
            settings.setBuiltInZoomControls (true);
            settings.setDisplayZoomControls (false);
            settings.setLoadWithOverviewMode (true);
            settings.setUseWideViewPort (true);
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);

            webView.invokeZoomPicker ();

            String file;

            // The same path choice as in text mode: the decoded copy, unless it ends in ".rtf".
            if (itemToOpen.getDecPath() != null) {
                file = itemToOpen.getDecPath();

                if (file.endsWith(".rtf"))
                    file = itemToOpen.getFilePath();
            } else {
                file = itemToOpen.getFilePath();
            }

            // The value is a percentage, so 54 shows the image at 54 percent.
            webView.setInitialScale (getScale (file));

            webView.requestLayout();

            webView.loadUrl("file://" + file);
        }
    }

    /**
     * Reads only the image size, because inJustDecodeBounds skips decoding the pixels. It then
     * fits the longer side to the matching screen side as a percentage. For example, a 2000x1000
     * image on a 1080-pixel-wide screen gives 1080/2000 = 0.54, so 54. A 1000x3000 image on a
     * 1920-pixel-high screen gives 0.64, so 64. intValue truncates rather than rounds.
     */
    private int getScale (String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile (file, options);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics (displaymetrics);

        double ratio;

        if (options.outWidth > options.outHeight)
            ratio = (double)displaymetrics.widthPixels / options.outWidth;
        else
            ratio = (double)displaymetrics.heightPixels / options.outHeight;

        return ((Double)(ratio * 100)).intValue();
    }

    // mWebViewClient - Callback
    @Override
    public void start_Loading_View() {
        loading.setVisibility (View.VISIBLE);
    }

    @Override
    public void finishing_Loading_View() {
        loading.setVisibility (View.GONE);
    }
}
