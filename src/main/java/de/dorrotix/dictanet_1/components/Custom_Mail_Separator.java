/*
 * A reusable separator row. Each constructor inflates the mail_separator layout into this
 * RelativeLayout and caches its icon and line views. The setters then restyle the line, swap the
 * icon drawable and attach a click handler to the icon only.
 */
package de.dorrotix.dictanet_1.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.dorrotix.dictanet_1.R;

public class Custom_Mail_Separator extends RelativeLayout {
    private ImageView mSeparatorIcon;
    private View mSeparatorLine;

    public Custom_Mail_Separator(Context mContext) {
        super(mContext);
        LayoutInflater.from(mContext).inflate(R.layout.mail_separator, this);
        loadViews();
    }

    public Custom_Mail_Separator(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);

        LayoutInflater.from(mContext).inflate(R.layout.mail_separator, this);

        loadViews();
    }

    /**
     * Must run after the layout is inflated, because every setter uses these cached views.
     */
    private void loadViews() {
        mSeparatorIcon = findViewById(R.id.custom_mailSeparator_icon);
        mSeparatorLine = findViewById(R.id.custom_mailSeparator_line);
    }

    /**
     * Applies the value as equal left and right margins on the line, with top and bottom set to
     * zero; the cast needs the line's layout params to be RelativeLayout ones.
     */
    public void setSeparatorPadding(int leftAndRight) {
        RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams) mSeparatorLine.getLayoutParams();
        lP.setMargins(leftAndRight, 0, leftAndRight, 0);
        mSeparatorLine.setLayoutParams(lP);
    }

    public void setSeparatorIcon(Drawable mIcon){
        mSeparatorIcon.setImageDrawable(mIcon);
    }

    public void setOnClick(View.OnClickListener mClickHandler){
        mSeparatorIcon.setOnClickListener(mClickHandler);
    }
}
