/*
 * A file-number edit field that takes focus when tapped. The keyboard's Done action, or the Back
 * or Menu key caught before the input method handles it, drops focus and hides the soft keyboard.
 * Any loss of focus trims leading and trailing whitespace from the text, so getFileNr returns
 * trimmed text once focus has gone, unless setFileNr has written untrimmed text since.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import de.dorrotix.components.Custom_EditText_Typeface;
import de.dorrotix.dictanet_1.utils.GeneralUtils;

public class Certificate_EditText extends Custom_EditText_Typeface {

    public Certificate_EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Certificate_EditText.this.requestFocus();
            }
        });

        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is consumed here; other editor actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clearFocus();
                    GeneralUtils.hideSoftKeyboard(v);
                    return true;
                }
                return false;
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Because of this, the clearFocus calls in the Done and key handlers also trim the
                // text.
                if(!hasFocus)
                    setText(getText().toString().trim());
            }
        });
    }

    public String getFileNr(){
        return getText().toString();
    }

    public void setFileNr(String nr){
        this.setText(nr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes Back and Menu before the input method acts on them; any other
        // key returns false and passes on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus();
            GeneralUtils.hideSoftKeyboard(this);
            return true;
        }else if (keyCode == KeyEvent.KEYCODE_MENU) {
            clearFocus();
            GeneralUtils.hideSoftKeyboard(this);
            return true;
        }
        return false;
    }
}
