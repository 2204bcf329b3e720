/*
 * Builds and fills a message dialog on top of Basic_Dialog. Each newInstance overload creates the
 * dialog, stores the title, body layout, message, image and second-message values in its arguments
 * bundle, and attaches the button list; showDialog then adds it to a FragmentManager. When
 * Basic_Dialog creates the view, it calls setBodyLayout, which inflates the chosen body layout and
 * shows only the parts whose arguments are present, with EMPTY_ID marking an absent resource.
 * Every overload also assigns the shared static dialog field, so that field holds the most
 * recently built instance.
 */
package de.dorrotix.components.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import de.dorrotix.components.R;

import java.util.ArrayList;

public class Alert_Dialog extends Basic_Dialog{
    /**
     * Argument keys for the second message and the image, prefixed with TAG so they stay distinct
     * from the base class keys in the same bundle.
     */
    private final static String DIALOG_MSG_2_ID = TAG + ".DIALOG_MSG_2_ID";
    private final static String DIALOG_IMG_ID = TAG + ".DIALOG_IMG_ID";
    private final static String DIALOG_IMG = TAG + ".DIALOG_IMG";

    // For resource ids, -1 stands for an absent resource
    public static Basic_Dialog newInstance(@StringRes int titleId, @LayoutRes int bodyId, @StringRes int msgId, ArrayList<Button> mBtnData){
        // The image and the second message are stored as EMPTY_ID so setBodyLayout leaves those
        // views hidden; no DIALOG_MSG_STR is stored, so only msgId can fill the first label.
        dialog = new Alert_Dialog();
        Bundle args = new Bundle();
        args.putInt(DIALOG_TITLE_ID, titleId);
        args.putInt(DIALOG_BODY, bodyId);
        args.putInt(DIALOG_MSG_ID, msgId);
        args.putInt(DIALOG_IMG_ID, EMPTY_ID);
        args.putInt(DIALOG_MSG_2_ID, EMPTY_ID);
        dialog.setArguments(args);

        // Without a button list the dialog gets a single OK button with a null action, which only
        // dismisses the dialog, and only when dismissible is set.
        if(mBtnData == null){
            dialog.mBtnData = new ArrayList<Button>(){{
                add(new Button(R.string.default_ok,null));
            }};
        }else{
            dialog.mBtnData = mBtnData;
        }

        return dialog;
    }

    public static Basic_Dialog newInstance(@StringRes int titleId, @LayoutRes int bodyId, String msg, ArrayList<Button> mBtnData){
        dialog = new Alert_Dialog();
        Bundle args = new Bundle();
        args.putInt(DIALOG_TITLE_ID, titleId);
        args.putInt(DIALOG_BODY, bodyId);
        // msgId is stored as EMPTY_ID so setBodyLayout falls through to the msg string for the
        // first label.
        args.putInt(DIALOG_MSG_ID, EMPTY_ID);
        args.putString(DIALOG_MSG_STR, msg);
        args.putInt(DIALOG_IMG_ID, EMPTY_ID);
        args.putInt(DIALOG_MSG_2_ID, EMPTY_ID);
        dialog.setArguments(args);

        if(mBtnData == null){
            dialog.mBtnData = new ArrayList<Button>(){{
                add(new Button(R.string.default_ok,null));
            }};
        }else{
            dialog.mBtnData = mBtnData;
        }

        return dialog;
    }

    /**
     * When both are given, msgId wins for the first label in setBodyLayout; msg is then shown only
     * by the dialog_info_body_ext layout, in its toggled second label.
     */
    public static Basic_Dialog newInstance(@StringRes int titleId, @LayoutRes int bodyId, @StringRes int msgId, String msg, ArrayList<Button> mBtnData){
        dialog = new Alert_Dialog();
        Bundle args = new Bundle();
        args.putInt(DIALOG_TITLE_ID, titleId);
        args.putInt(DIALOG_BODY, bodyId);
        args.putInt(DIALOG_MSG_ID, msgId);
        args.putString(DIALOG_MSG_STR, msg);
        args.putInt(DIALOG_IMG_ID, EMPTY_ID);
        args.putInt(DIALOG_MSG_2_ID, EMPTY_ID);
        dialog.setArguments(args);

        if(mBtnData == null){
            dialog.mBtnData = new ArrayList<Button>(){{
                add(new Button(R.string.default_ok,null));
            }};
        }else{
            dialog.mBtnData = mBtnData;
        }

        return dialog;
    }

    public static Basic_Dialog newInstance(@StringRes int titleId, @LayoutRes int bodyId, @StringRes int msgId, @DrawableRes int imgId, @StringRes int msg2Id, ArrayList<Button> mBtnData){
        dialog = new Alert_Dialog();
        Bundle args = new Bundle();
        args.putInt(DIALOG_TITLE_ID, titleId);
        args.putInt(DIALOG_BODY, bodyId);
        args.putInt(DIALOG_MSG_ID, msgId);
        args.putInt(DIALOG_IMG_ID, imgId);
        args.putInt(DIALOG_MSG_2_ID, msg2Id);
        dialog.setArguments(args);

        if(mBtnData == null){
            dialog.mBtnData = new ArrayList<Button>(){{
                add(new Button(R.string.default_ok,null));
            }};
        }else{
            dialog.mBtnData = mBtnData;
        }

        return dialog;
    }

    /**
     * The bitmap goes into the bundle as a Parcelable and DIALOG_IMG_ID is not stored, so getInt
     * returns the EMPTY_ID default and setBodyLayout takes the bitmap branch.
     */
    public static Basic_Dialog newInstance(@StringRes int titleId, @LayoutRes int bodyId, @StringRes int msgId, Bitmap bitmap, @StringRes int msg2Id, ArrayList<Button> mBtnData){
        dialog = new Alert_Dialog();
        Bundle args = new Bundle();
        args.putInt(DIALOG_TITLE_ID, titleId);
        args.putInt(DIALOG_BODY, bodyId);
        args.putInt(DIALOG_MSG_ID, msgId);
        args.putParcelable(DIALOG_IMG, bitmap);
        args.putInt(DIALOG_MSG_2_ID, msg2Id);
        dialog.setArguments(args);

        if(mBtnData == null){
            dialog.mBtnData = new ArrayList<Button>(){{
                add(new Button(R.string.default_ok,null));
            }};
        }else{
            dialog.mBtnData = mBtnData;
        }

        return dialog;
    }

    /**
     * The transaction is committed rather than executed at once, so the view is built later; the
     * same dialog is returned for chaining.
     */
    public static Basic_Dialog showDialog(FragmentManager fragmentManager, Basic_Dialog dialog){
        fragmentManager.beginTransaction().add(dialog, TAG).commit();
        return dialog;
    }

    @Override
    public void setBodyLayout(View view){
        Bundle args = getArguments();

        // The layout is set and inflated only while the stub has none, since a ViewStub can be
        // inflated just once.
        if(body.getLayoutResource() == 0){
            body.setLayoutResource(args.getInt(DIALOG_BODY));
            body.inflate();
        }

        // The title, its separator and the message views stay hidden unless their value is
        // present; here the title has no string fallback.
        int titleId = args.getInt(DIALOG_TITLE_ID, EMPTY_ID);
        if(titleId != EMPTY_ID) {
            title_lbl.setVisibility(View.VISIBLE);
            title_lbl.setText(titleId);
            title_sep.setVisibility(View.VISIBLE);
        }

        int msgId = args.getInt(DIALOG_MSG_ID, EMPTY_ID);
        if(msgId != EMPTY_ID) {
            TextView txt_msg = view.findViewById(R.id.dialog_info_body_lbl_1);
            txt_msg.setVisibility(View.VISIBLE);
            txt_msg.setMovementMethod(new ScrollingMovementMethod());
            txt_msg.setText(msgId);
            body_container.setVisibility(View.VISIBLE);
        }else{
            // Fallback used when msgId is EMPTY_ID; a null string leaves the first label hidden.
            String msgStr = args.getString(DIALOG_MSG_STR);
            if(msgStr != null){
                TextView txt_msg = view.findViewById(R.id.dialog_info_body_lbl_1);
                txt_msg.setVisibility(View.VISIBLE);
                txt_msg.setMovementMethod(new ScrollingMovementMethod());
                txt_msg.setText(msgStr);
                body_container.setVisibility(View.VISIBLE);
            }
        }

        // The extended body shows DIALOG_MSG_STR in its second label, or the literal text (null)
        // when none was stored, and the more view toggles that label; this layout ignores the
        // image and second-message arguments.
        if(args.getInt(DIALOG_BODY) == R.layout.dialog_info_body_ext){
            final TextView tv_more = (TextView) view.findViewById(R.id.dialog_info_body_lbl_2);
            tv_more.setText(args.getString(DIALOG_MSG_STR, "(null)"));

            TextView moreBtn = view.findViewById(R.id.dialog_info_body_more);
            moreBtn.setVisibility(View.VISIBLE);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches between VISIBLE and GONE, so the hidden label takes no space in the
                    // layout.
                    if(tv_more.getVisibility() == View.VISIBLE){
                        tv_more.setVisibility(View.GONE);
                    }else{
                        tv_more.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
            // A drawable id takes precedence over a bitmap. For example, the bitmap overload
            // stores no DIALOG_IMG_ID, so getInt yields -1 and the containsKey check then finds
            // DIALOG_IMG.
            int imgId = args.getInt(DIALOG_IMG_ID, EMPTY_ID);
            if(imgId != EMPTY_ID) {
                ImageView img = view.findViewById(R.id.dialog_info_body_img);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(imgId);
                body_container.setVisibility(View.VISIBLE);
            }else{
                String keyImg = DIALOG_IMG;
                if(args.containsKey(keyImg)){
                    Bitmap bitmap = args.getParcelable(keyImg);

                    ImageView img = view.findViewById(R.id.dialog_info_body_img);
                    img.setVisibility(View.VISIBLE);
                    img.setImageBitmap(bitmap);
                    body_container.setVisibility(View.VISIBLE);
                }
            }

            // The second message does not depend on the image, so both can appear together.
            int msg2Id = args.getInt(DIALOG_MSG_2_ID, EMPTY_ID);
            if(msg2Id != EMPTY_ID) {
                TextView txt_msg = view.findViewById(R.id.dialog_info_body_lbl_2);
                txt_msg.setVisibility(View.VISIBLE);
                txt_msg.setText(msg2Id);
                body_container.setVisibility(View.VISIBLE);
            }
        }

        // The separator above the buttons appears only when at least one body element has made the
        // container visible.
        if(body_container.getVisibility() == View.VISIBLE){
            btn_sep.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUpComponentValues() {}
}
