/*
 * Loads one font from the app's assets, named by the default_font string resource, and applies it
 * to text widgets. Each setter calls initDefaultTypeface first, so the asset is read once and then
 * reused from a static field. The setters keep the style of the widget's current typeface.
 */
package de.dorrotix.components.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import de.dorrotix.components.R;

public class TypefaceUtils {

    /**
     * Shared by all callers; stays null until the first setter runs.
     */
    private static Typeface new_tf_default;

    /**
     * Any view works here, since only its context and resources are used to reach the assets and
     * the font name. Later calls return without reading the asset again.
     */
    private static void initDefaultTypeface(View v) {
        if (new_tf_default == null) {
            Context context = v.getContext();
            Resources r = v.getResources();
            String fontName = r.getString(R.string.default_font);
            new_tf_default = Typeface.createFromAsset(context.getAssets(), fontName);
        }
    }

    /**
     * Returns null until some setter has loaded the font.
     */
    public static Typeface getTypeFace() {
        return new_tf_default;
    }

    public static void setTypeface_EditText(EditText editText) {

        initDefaultTypeface(editText);
        Typeface oldTypeface = editText.getTypeface();
        // Passing getStyle() keeps a bold widget bold after the swap; for example, style 1 (BOLD)
        // is carried over unchanged.
        if (oldTypeface != null) {
            editText.setTypeface(new_tf_default, oldTypeface.getStyle());
        } else {
            editText.setTypeface(new_tf_default);
        }
    }

    public static void setTypeface_Button(Button button) {

        initDefaultTypeface(button);
        Typeface oldTypeface = button.getTypeface();
        if (oldTypeface != null) {
            button.setTypeface(new_tf_default, oldTypeface.getStyle());
        } else {
            button.setTypeface(new_tf_default);
        }
    }

    public static void setTypeface_TextView(TextView textView) {

        initDefaultTypeface(textView);
        Typeface oldTypeface = textView.getTypeface();
        if (oldTypeface != null) {
            textView.setTypeface(new_tf_default, oldTypeface.getStyle());
        } else {
            textView.setTypeface(new_tf_default);
        }
    }

    public static void setTypeface_CheckBox(CheckBox checkBox) {

        initDefaultTypeface(checkBox);
        Typeface oldTypeface = checkBox.getTypeface();
        if (oldTypeface != null) {
            checkBox.setTypeface(new_tf_default, oldTypeface.getStyle());
        } else {
            checkBox.setTypeface(new_tf_default);
        }
    }

    /**
     * Follows the same load, read-style, apply order as the other setters.
     */
    public static void setTypeface_RadioButton(RadioButton radioButton) {

        initDefaultTypeface(radioButton);
        Typeface oldTypeface = radioButton.getTypeface();
        if (oldTypeface != null) {
            radioButton.setTypeface(new_tf_default, oldTypeface.getStyle());
        } else {
            radioButton.setTypeface(new_tf_default);
        }
    }
}
