/*
 * A RelativeLayout for one inbox thumbnail that sets its own size and its spacing on the right.
 * After inflation it replaces its layout params with a square whose sides both equal the
 * actionbar_height_twice dimension. On each layout pass it casts its params to
 * LinearLayout.LayoutParams and sets a 2dp right margin, so its parent must be a LinearLayout.
 */
package de.dorrotix.dictanet_1.components.data_lists;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.dorrotix.dictanet_1.R;

public class Inbox_Thumbnail_Layout extends RelativeLayout {
	
	public Inbox_Thumbnail_Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Inbox_Thumbnail_Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Inbox_Thumbnail_Layout(Context context) {
		super(context);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		Resources resources = getResources();
		
		// getDimension already returns density-scaled pixels, so no further scaling is
		// applied. At density 2.0 a 2dp resource gives 4 px.
		int spaceInPx = (int) resources.getDimension(R.dimen.dp_2);

		// The cast throws ClassCastException if the parent supplies another params type.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		lp.setMargins(0, 0, spaceInPx, 0);
		setLayoutParams(lp);
		
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		Resources resources = getResources();
		// Width and height read the same dimension, which makes the thumbnail square.
		int width  = (int) resources.getDimension(R.dimen.actionbar_height_twice);
		int height = (int) resources.getDimension(R.dimen.actionbar_height_twice);

		LayoutParams params = new LayoutParams(width, height);
		setLayoutParams(params);
		
	}


}
