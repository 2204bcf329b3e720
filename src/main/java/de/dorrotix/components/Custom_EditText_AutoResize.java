/*
 * EditText that shrinks its font so the current text fits on one line within its parent's width.
 * After each layout pass, onLayout compares the text with the last text it fitted. When they
 * differ, it stores the selection and calls refitText, which resets the size to the maximum and
 * steps it down one pixel at a time, never below the minimum. update then re-applies the text on
 * the main looper after a short delay and restores the stored selection.
 */
package de.dorrotix.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class Custom_EditText_AutoResize extends Custom_EditText_Typeface
{
    /**
     * Both bounds are in pixels, because getTextSize returns pixels and refitText sets sizes with
     * COMPLEX_UNIT_PX.
     */
    private float minTextSize, maxTextSize;
    /**
     * Last text that refitText ran for; it starts empty, so an empty field is never fitted and the
     * first nonempty text triggers a fit.
     */
    private String oldText = "";


    /********************
     * initializations
     **********************************************************************************************/

    private int select_start = 0, select_end = 0;

    public Custom_EditText_AutoResize(Context context) {
        super(context);
        init();
    }

    public Custom_EditText_AutoResize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Takes the size from XML or the theme as the upper bound, replaced with 30 px when below 35,
     * so 28 and 32 both become 30 while 40 stays 40; the lower bound is fixed at 20 px.
     */
    private void init() {
        maxTextSize = getTextSize();

        if (maxTextSize < 35)
        {
            maxTextSize = 30;
        }

        minTextSize = 20;
    }


    /*******************
     * Methods
     *********************************************************************************************/

    private void refitText(String text) {

        // Only used to skip fitting when the size is zero or less; the loop below always starts
        // again from maxTextSize.
        float textSize = getTextSize();

        if (textSize > 0)
        {
            // Index 0 is the left drawable and index 2 the right one; each one present takes its
            // intrinsic width plus the drawable padding away from the room for text.
            Drawable[] dr = getCompoundDrawables();
            Drawable leftDrawable = dr[0];
            Drawable rightDrawable = dr[2];
            int drawableWidth = 0;


            if (leftDrawable != null)
            {
                drawableWidth += getCompoundDrawablePadding() + leftDrawable.getIntrinsicWidth();
            }

            if (rightDrawable != null)
            {
                drawableWidth += getCompoundDrawablePadding() + rightDrawable.getIntrinsicWidth();
            }

            // Width comes from the parent, not this view, so the view must already be attached to
            // a View parent. For example, a 400 px parent with paddings of 10 and 10 and one 24 px
            // icon with 8 px padding leaves 348 px.
            int availableWidth = ((View) this.getParent()).getWidth() - getPaddingLeft() - getPaddingRight() - drawableWidth;

            // Starting from the maximum each time lets shortened text grow back instead of keeping
            // an earlier reduced size.
            textSize = maxTextSize;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // this will reduce text size from Max Text size to minTextSize, depending on available width
            while (textSize > minTextSize && getPaint().measureText(text) > availableWidth)
            {
                // The size drops one pixel per step: with max 30 and min 20 it measures at 30 down
                // to 21, then clamps to 20 and exits without measuring at the minimum.
                textSize--;
                if (textSize <= minTextSize)
                {
                    textSize = minTextSize;
                    break;
                }

                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            }

            // text size stays at minTextSize if it still does not fit
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // The text reset is queued on the main thread 5 ms later, so it runs after this layout
            // pass has returned.
            update(this);
        }
    }

    private void update(final Custom_EditText_AutoResize view)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Setting the same text again moves the cursor, so the selection stored in
                // onLayout is restored right after it.
                view.setText(view.getText());
                view.setSelection(select_start, select_end);
            }
        }, 5);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {

        super.onLayout(changed, left, top, right, bottom);

        // Re-size EditText text size to fit it into single line


        //Refit EditText text if EditText text value has been modified programmatically in the android Ui thread
        final String newText = this.getText().toString();

        // Only a changed string triggers a refit, so the layouts caused by setTextSize and by the
        // delayed setText with identical text do not refit again.
        if ( ! oldText.equals(newText) )
        {
            select_start = this.getSelectionStart();
            select_end = this.getSelectionEnd();
            oldText = newText;

            refitText(newText);
        }
    }

}
