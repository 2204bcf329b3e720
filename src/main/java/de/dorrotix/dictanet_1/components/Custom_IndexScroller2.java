/*
 * A RelativeLayout overlay that fills its child index_scroller with a column of letter labels and
 * fades itself in and out. onFinishInflate must run before initData or showScroller, because it
 * looks up the child layout and creates the main-thread Handler they use. showScroller(true) fades
 * in when the view is hidden and schedules a fade-out 2.5 seconds later, so each call extends the
 * visible time; showScroller(false) starts the fade-out at once.
 */
package de.dorrotix.dictanet_1.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dorrotix.dictanet_1.R;

public class Custom_IndexScroller2 extends RelativeLayout {

    private static final String TAG = "de.dorrotix.dictanet_1.components.Custom_IndexScroller2";

    private Handler mHandler;
    private LinearLayout indexer;

    /**
     * Each run loads a fresh animation and sets the view to GONE only when the fade has finished,
     * so the fade stays visible while it plays.
     */
    private Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(fadeOut);
        }
    };

    /**
     * Visibility is set at animation start so the view is shown for the whole fade-in.
     */
    private Runnable fadeIn = new Runnable() {
        @Override
        public void run() {
            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(fadeIn);
        }
    };

    public Custom_IndexScroller2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        indexer = (LinearLayout) findViewById(R.id.index_scroller);
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void initData(ListAdapter adapter) {
        indexer.removeAllViews();
        TextView letterView;
        int size = 0;
        // Char codes 65 to 78 give fourteen labels, 'A' through 'N', one TextView each.
        for (int i = 65; i < 79; ++i) {
            letterView = new TextView(getContext());
            letterView.setText(String.valueOf((char) i));
            letterView.setPadding(20, 0, 20, 0);
            letterView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            indexer.addView(letterView);
            ++size;
        }
        // The weight sum equals the number of labels added, here 14.
        indexer.setWeightSum(size);
        indexer.invalidate();
    }

    public void showScroller(boolean show) {
        if (!show) {
            fadeOut.run();
        } else {
            if (getVisibility() != View.VISIBLE) {
                fadeIn.run();
            }
            // Removing the pending fade-out before reposting restarts the 2500 ms countdown
            // instead of queuing several fade-outs.
            mHandler.removeCallbacks(fadeOut);
            mHandler.postDelayed(fadeOut, 2500);
        }
    }
}
