/*
 * An image view whose drawable state carries one custom attribute matching the value given to
 * setState. A state-list drawable can then pick an image for error, decoding, unzipping or valid.
 * setState stores the value and calls refreshDrawableState, and the view then rebuilds its state
 * through onCreateDrawableState. Any unknown value is drawn as an error.
 */
package de.dorrotix.viewer.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import de.dorrotix.viewer.R;

public class Custom_States_ImageView extends AppCompatImageView {

    // Main states
    public static final int HAS_ERRORS = 0;
    public static final int IS_DECODING = 1;
    public static final int IS_UNZIPPING = 2;
    public static final int IS_VALID = 3;

    // Drawable states matching the main states
    private static final int [] STATE_HAS_ERRORS = { R.attr.state_error };
    /**
     * The decoding state is shown through the state_encoded attribute.
     */
    private static final int [] STATE_IS_DECODING = { R.attr.state_encoded };

    private static final int [] STATE_IS_VALID = { R.attr.state_valid };
    private static final int [] STATE_IS_UNZIPPING = { R.attr.state_unzipping };

    // Private instances
    private int _state = HAS_ERRORS;

    /**
     * Only the two-argument constructor used by XML inflation exists.
     */
    public Custom_States_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any int is accepted, so setState(7) stores 7 and getState returns 7, while the drawable
     * shows the error state.
     */
    public void setState(int state) {
        _state = state;
        refreshDrawableState();
    }

    public int getState() {
        return _state;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because exactly one custom state is merged below, and
        // mergeDrawableStates writes into that free space.
        final int[] drawableStates = super.onCreateDrawableState(extraSpace + 1);
        switch (_state) {

            case IS_DECODING:
                mergeDrawableStates(drawableStates, STATE_IS_DECODING);
                break;
            case IS_UNZIPPING:
                mergeDrawableStates(drawableStates, STATE_IS_UNZIPPING);
                break;
            case IS_VALID:
                mergeDrawableStates(drawableStates, STATE_IS_VALID);
                break;
            case HAS_ERRORS:
            // Values outside 0 to 3, such as 7, fall through to the error attribute here.
            default:
                mergeDrawableStates(drawableStates, STATE_HAS_ERRORS);
                break;
        }
        return drawableStates;
    }
}
