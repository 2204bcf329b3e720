/*
 * TextView that shrinks its font so the current text fits on one line within its parent's width.
 * After each layout pass, onLayout refits only when the text differs from the last fitted text.
 * refitText restarts from the maximum size and steps down one pixel at a time to at most half of
 * it. update then re-applies the text on the main looper after a short delay.
 */
package de.dorrotix.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class Custom_TextView_AutoResize extends Custom_TextView_Typeface
{
    private float minTextSize, maxTextSize;
    /**
     * Starts empty, so empty text never triggers a fit while the first nonempty text does.
     */
    private String oldText = "";

    /********************
     * initializations
     **********************************************************************************************/
    public Custom_TextView_AutoResize(Context context) {
        super(context);
        init();
    }

    public Custom_TextView_AutoResize(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sizes are in pixels; a size below 35 is replaced with 30, so 28 and 32 both become 30.
     */
    private void init() {
        maxTextSize = getTextSize();

        if (maxTextSize < 35)
        {
            maxTextSize = 30;
        }

        // The minimum is half the maximum: 15 px when the maximum is 30, and 20 px when it is 40.
        minTextSize = maxTextSize / 2;
    }


    /*******************
     * Methods
     *********************************************************************************************/

    private void refitText(String text) {

        // Only used to skip fitting when the size is zero or less; the loop restarts from
        // maxTextSize.
        float textSize = getTextSize();

        if (textSize > 0)
        {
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

            // Room is the parent's width minus this view's paddings and any left and right icons
            // with their padding; the view must already have a View parent.
            int availableWidth = ((View) this.getParent()).getWidth() - getPaddingLeft() - getPaddingRight() - drawableWidth;

            textSize = maxTextSize;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // this will reduce text size from Max Text size to minTextSize, depending on available width
            while (textSize > minTextSize && getPaint().measureText(text) > availableWidth)
            {
                // With max 30 and min 15, sizes 30 down to 16 are measured, then the size clamps
                // to 15 without a final measure.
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

    private void update(final Custom_TextView_AutoResize view)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                view.setText(view.getText());
            }
        }, 5);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {

        super.onLayout(changed, left, top, right, bottom);

        // Re-size TextView text size to fit it into single line


        //Refit TextView text if TextView text value has been modified programmatically in the android Ui thread
        final String newText = this.getText().toString();

        // Only a changed string triggers a refit, so the relayouts caused by setTextSize and the
        // delayed setText do not refit again.
        if (!oldText.equals(newText))
        {
            oldText = newText;
            refitText(newText);
        }
    }

}
