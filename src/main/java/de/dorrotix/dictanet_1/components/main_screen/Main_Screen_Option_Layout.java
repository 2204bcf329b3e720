/*
 * Options panel of the main screen, holding a title field and an attachment picture bar and
 * sliding in and out from the bottom. Attachments are handed over through the static attachedItem
 * and attItem fields. inflateInitalAttachment consumes them once, whether it runs after inflation,
 * at animation start or through forceAttachment, and opens the item in the viewer when
 * attItemAutoOpen is set. setVisible stores the target visibility, toggles the spacer in
 * Main_Screen_Mode_12 and starts the slide. Both onAnimationEnd and a delayed handler apply that
 * target, so the final state holds even if the animation callback is missed.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.BaseLayout_ViewPager;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.recordbar.Record_Bar_Cmp;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Proximity_Sensor;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

public class Main_Screen_Option_Layout extends RelativeLayout {

    /**
     * Static, so an item can be queued before this view exists. attItem must also be true for the
     * item to be inserted.
     */
    public static Viewer_Data_Item attachedItem;
    public static boolean attItem;
    public static boolean attItemAutoOpen;
    protected Main_Screen_Option_Attach_Pics attachedPics;
    private Main_Screen_Option_Title title;
    private Animation slideIn;
    private Animation slideOut;
    /**
     * Target visibility of the running or last slide; while an animation is still running it
     * stands in for getVisibility.
     */
    private int visibilityOnAnimEnd = INVISIBLE;

    public Main_Screen_Option_Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public Main_Screen_Option_Attach_Pics getAttachedPicsBar() {
        return attachedPics;
    }

    public Main_Screen_Option_Title getTitle() {
        return this.title;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.fast_slide_in_from_bottom);
        slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.fast_slide_out_to_bottom);
        attachedPics = findViewById(R.id.ms_attach_pics);
        title = findViewById(R.id.ms_betreff_button);

        inflateInitalAttachment();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        super.onInterceptTouchEvent(event);
        //intercepting would make the pictures useless (no zooming in and out anymore)
        return false;
    }

    /*
    *   cancel all received events
    * */
    public void deactivateRunningAction() {
        // The sensors are stopped first. Any existing sample then gets a stop-all action through
        // the bound sound service, and the record bar buttons are deactivated if the bar is in the
        // activity's layout.
        Accelerometer_Sensor.setInterceptActivation(true);
        Accelerometer_Sensor.unregisterSensorListener();
        Proximity_Sensor.unregisterSensorListener();
        if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample())
            Sound_Service_Conn.getInstance().getServiceI().runAction(Sound_Service_Interface.ACTION_STOP_ALL);
        Record_Bar_Cmp recBar = (Record_Bar_Cmp) ((Activity) getContext()).findViewById(R.id.record_bar_bg);
        if (recBar != null)
            recBar.deactivateRecordBar_Btn();
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        inflateInitalAttachment();
    }
    /**
     * sometimes animation start and end is not called
     * call this method for manual execution
     */
    public void forceAttachment(){
        inflateInitalAttachment();
    }
    private void inflateInitalAttachment() {
        if (attItem && Main_Screen_Option_Layout.attachedItem != null) {
            // Clearing the flag before insertion means that the calls from inflation, animation
            // start and forceAttachment insert the item only once. The auto-open flag is cleared
            // as well.
            attItem = false;
            //fill attachment component with the attached item
            attachedPics.insertAtt(Main_Screen_Option_Layout.attachedItem);
            if (attItemAutoOpen == true)
                attachedPics.openAttInViewer(Main_Screen_Option_Layout.attachedItem);
            attItemAutoOpen = false;
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if(visibilityOnAnimEnd == VISIBLE)
            setVisibility(VISIBLE);
        else
            setVisibility(INVISIBLE);
    }


    /**
     * animates the change of the visibility of the options component
     *
     * @param vis either View.Visible or View.GONE or View.Invisible
     */
    public void setVisible(int vis) {
        Main_Screen_Mode_12 mode12Instance = Main_Container_Fragment.getMode12Instance(getContext());
        //only switch to the new state when theres an change at all
        Animation running = getAnimation();
        // While a slide is unfinished, its target counts as the current state. For example,
        // setVisible(VISIBLE) during a running slide-in returns at once, while the same call
        // during a slide-out reverses it.
        int current = (running != null && !running.hasEnded()) ? visibilityOnAnimEnd : getVisibility();
        if(vis  == current) return;
        //animate the new visibility state of the options components
        //and spacer layout
        if(vis == RelativeLayout.VISIBLE){
            visibilityOnAnimEnd = vis;
            if(mode12Instance != null)mode12Instance.setSpacerVisibility(VISIBLE);
            mStartAnimation(slideIn);
        }else{
            visibilityOnAnimEnd = vis;
            if(mode12Instance != null)mode12Instance.setSpacerVisibility(GONE);
            mStartAnimation(slideOut);
        }

    }

    /**
     * @return true if options should be invisible for the current activity and
     * fragment state otherwise false
     */
    private boolean hideOptions() {
        // The panel is hidden when the pager is off the main page, in main mode, in dragon
        // training, or while the bound service records and isMode(32) holds. It is also hidden
        // whenever another fragment overlays the activity.
        FragmentActivity activity = (FragmentActivity)getContext();
        int page = ((MainActivity) getContext()).mPager.getCurrentItem();
        boolean hide = false;
        if (page != BaseLayout_ViewPager.MAIN_VIEW
            || App_Mode_Mngt.isMode(App_Mode_Mngt.MAIN_MODE)
                || GeneralUtils.isDragonTrainingMode() // for dragon training
            || (Sound_Service_Conn.isBound() // for inserting
                && Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().isRecording()
                && App_Mode_Mngt.isMode(32)) )
                 hide = true;
        //avoids options component to be shown over different dialogues and fragements
        //beside the assigned ones.
        hide = hide || GeneralUtils.isOverlayedByFragment(activity.getSupportFragmentManager());

        return hide;

    }

    /**
     *
     * @param anim Animation
     */
    public void mStartAnimation(Animation anim){
        // After the animation's duration, the delayed runnable clears any leftover animation and
        // applies visibilityOnAnimEnd, which covers a missed onAnimationEnd. It reads the target
        // when it runs, so a newer setVisible call wins.
        final Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if(Main_Screen_Option_Layout.this.getAnimation() != null) clearAnimation();
                        if(visibilityOnAnimEnd == VISIBLE)
                            setVisibility(VISIBLE);
                        else
                            setVisibility(INVISIBLE);
                    }
                },
                anim.getDuration()
        );
        startAnimation(anim);
    }

    /**
     * reset the title and attachment components
     */
    public void resetOptions() {
        // The lookups are null-checked so the reset also works when a child view is absent.
        // Afterwards the static attachment state is cleared, so nothing is inserted at the next
        // animation start.
        Main_Screen_Option_Title titleView = (Main_Screen_Option_Title) findViewById(R.id.ms_betreff_button);
        if (titleView != null)
            titleView.reset();
        Main_Screen_Option_Attach_Pics attachPics = (Main_Screen_Option_Attach_Pics) findViewById(R.id.ms_attach_pics);

        if (attachPics != null)
            attachPics.reset();
        attItem = false;
        Main_Screen_Option_Layout.attachedItem = null;
    }
}
