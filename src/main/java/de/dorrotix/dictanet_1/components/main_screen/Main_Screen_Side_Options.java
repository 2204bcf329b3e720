/*
 * A right-hand panel of action buttons over the main screen that slides in and out and hides
 * itself once an action runs. Visibility changes go through setVisible, which only starts a slide
 * animation. The requested visibility is stored in targetVisibility and applied in onAnimationEnd.
 * onAnimationStart picks which of the five buttons to show from special_mode and, in the default
 * mode, from the sound item the sound service currently holds, then fills the gaps with up to
 * three dummy slots. The animating flag blocks new requests while a slide runs, and special_mode
 * falls back to DEFAULT whenever the panel ends up hidden.
 */
package de.dorrotix.dictanet_1.components.main_screen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Receiver;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Remove;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Send;
import de.dorrotix.dictanet_1.components.main_screen.actions.Main_Screen_Action_Wind;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

public class Main_Screen_Side_Options extends RelativeLayout
{
    /**
     * Visibility to apply once the current slide animation ends.
     */
    private int     targetVisibility = View.GONE;
    /**
     * True from animation start to animation end; setVisible ignores changes while it is set.
     */
    private boolean animating   = false;
    /**
     * One of the Mode constants; read in onAnimationStart and reset to DEFAULT after each hide.
     */
    private int     special_mode = Mode.DEFAULT;
    private Animation slideIn;
    private Animation slideOut;

    private RelativeLayout btn_close;
    private RelativeLayout btn_delete;
    private RelativeLayout btn_send;
    private RelativeLayout btn_forward;
    private RelativeLayout btn_contacts;

    /**
     * Placeholder slots that manageDummy shows in place of hidden buttons.
     */
    private RelativeLayout dummy_1;
    private RelativeLayout dummy_2;
    private RelativeLayout dummy_3;

    public Main_Screen_Side_Options(Context context)
    {
        super(context);
    }

    /**
     * Inflates the panel into this layout, loads both slide animations and wires each button.
     * Every action first stops Main_Screen_Action_Wind and then asks to hide the panel.
     */
    public Main_Screen_Side_Options(final Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        inflater.inflate(R.layout.main_screen_side_options, this);

        slideIn  = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_right);
        slideIn.setInterpolator(new DecelerateInterpolator());
        slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_half_to_right);

        btn_close = findViewById(R.id.button_trash_action_close);
        btn_close.setOnClickListener(v -> {
            Main_Screen_Action_Wind.getInstance().stop();
            // Close removes with UNLOAD, delete with DELETE.
            Main_Screen_Action_Remove.getInstance().execute(ctx, Main_Screen_Action_Remove.UNLOAD);
            setVisible(View.INVISIBLE);
        });

        ImageView ico = findViewById(R.id.button_trash_action_close_ico);
        ico.setImageResource(R.drawable.list_action_close_vector);

        btn_delete = findViewById(R.id.button_trash_action_delete);
        btn_delete.setOnClickListener(v -> {
            Main_Screen_Action_Wind.getInstance().stop();
            Main_Screen_Action_Remove.getInstance().execute(ctx, Main_Screen_Action_Remove.DELETE);
            setVisible(View.INVISIBLE);
        });
        ico = findViewById(R.id.button_trash_action_delete_ico);
        ico.setImageResource(R.drawable.list_action_delete_vector);

        btn_send = findViewById(R.id.button_trash_action_send);
        // The panel stays open when the send conditions fail or a send is already running; only a
        // send that actually starts hides it.
        btn_send.setOnClickListener(v -> {
            if(Main_Screen_Action_Send.getInstance().conditionsFulfilled(v.getContext()))
            {
                if(!Main_Screen_Action_Send.getInstance().isSending())
                {
                    Main_Screen_Action_Wind.getInstance().stop();
                    Main_Screen_Action_Send.getInstance().execute(getContext());
                    setVisible(View.INVISIBLE);
                }
            }
        });
        ico = findViewById(R.id.button_trash_action_send_ico);
        ico.setImageResource(R.drawable.list_action_send_vector);

        btn_forward = findViewById(R.id.button_trash_action_forward);
        // Forward and contacts both run the receiver action and differ only in passing FORWARD or
        // ANSWER.
        btn_forward.setOnClickListener(v -> {
            Main_Screen_Action_Wind.getInstance().stop();
            Main_Screen_Action_Receiver.getInstance().execute(getContext(), Main_Screen_Action_Receiver.FORWARD);
            setVisible(View.INVISIBLE);
        });
        ico = findViewById(R.id.button_trash_action_forward_ico);
        ico.setImageResource(R.drawable.list_action_forward_vector);


        btn_contacts = findViewById(R.id.button_trash_action_contacts);
        btn_contacts.setOnClickListener(v -> {
            Main_Screen_Action_Wind.getInstance().stop();
            Main_Screen_Action_Receiver.getInstance().execute(getContext(), Main_Screen_Action_Receiver.ANSWER);
            setVisible(View.INVISIBLE);
        });
        ico = findViewById(R.id.button_trash_action_contacts_ico);
        ico.setImageResource(R.drawable.list_action_contacts_vector);

        dummy_1 = findViewById(R.id.button_trash_action_dummy_1);
        dummy_2 = findViewById(R.id.button_trash_action_dummy_2);
        dummy_3 = findViewById(R.id.button_trash_action_dummy_3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Any press on the panel itself asks it to hide; returning true consumes every touch, so
        // none reaches the views beneath.
        if(ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            setVisible(View.INVISIBLE);
        }
        return true;
    }

    @Override
    protected void onAnimationStart()
    {
        super.onAnimationStart();
        // This runs for both slide-in and slide-out, so the button set is recomputed at the start
        // of each animation. A mode with no case here, such as CLOSE, leaves each button as it
        // was.
        switch (special_mode)
        {
            case Main_Screen_Side_Options.Mode.DEFAULT:
                // There are three cases by sound item. With no item loaded, delete, send and
                // contacts show. A draft adds close to those. Any other item shows close, delete,
                // send and forward, but not contacts.
                Viewer_Data_Item item = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
                if(item == null)
                {
                    btn_close.setVisibility(View.GONE);
                    btn_delete.setVisibility(View.VISIBLE);
                    btn_send.setVisibility(View.VISIBLE);
                    btn_forward.setVisibility(View.GONE);
                    btn_contacts.setVisibility(View.VISIBLE);
                }
                else if(item.isInDrafts())
                {
                    btn_close.setVisibility(View.VISIBLE);
                    btn_delete.setVisibility(View.VISIBLE);
                    btn_send.setVisibility(View.VISIBLE);
                    btn_forward.setVisibility(View.GONE);
                    btn_contacts.setVisibility(View.VISIBLE);
                }
                else
                {
                    btn_close.setVisibility(View.VISIBLE);
                    btn_delete.setVisibility(View.VISIBLE);
                    btn_send.setVisibility(View.VISIBLE);
                    btn_forward.setVisibility(View.VISIBLE);
                    btn_contacts.setVisibility(View.GONE);
                }
                break;

            // DELETE mode leaves only the delete button.
            case Main_Screen_Side_Options.Mode.DELETE:
                btn_close.setVisibility(View.GONE);
                btn_delete.setVisibility(View.VISIBLE);
                btn_send.setVisibility(View.GONE);
                btn_forward.setVisibility(View.GONE);
                btn_contacts.setVisibility(View.GONE);
                break;
        }

        animating = true;
        manageDummy();
    }

    private void manageDummy()
    {
        // Counts the buttons set to GONE and shows one dummy per hidden button, capped at three.
        // Example: DELETE mode hides four buttons, so hidden is 4 and all three dummies show; with
        // no sound item two are hidden, so only dummy_1 and dummy_2 show.
        int hidden = 0;
        hidden += btn_close.getVisibility() == View.GONE  ? 1 : 0;
        hidden += btn_delete.getVisibility() == View.GONE ? 1 : 0;
        hidden += btn_send.getVisibility() == View.GONE ? 1 : 0;
        hidden += btn_forward.getVisibility() == View.GONE ? 1 : 0;
        hidden += btn_contacts.getVisibility() == View.GONE ? 1 : 0;

        dummy_1.setVisibility(hidden > 0 ? View.VISIBLE : View.GONE);
        dummy_2.setVisibility(hidden > 1 ? View.VISIBLE : View.GONE);
        dummy_3.setVisibility(hidden > 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onAnimationEnd()
    {
        super.onAnimationEnd();
        animating = false;
        // The real visibility change happens only here, after the slide finishes; until then
        // getVisibility still reports the old value.
        setVisibility(targetVisibility);
        if(targetVisibility != View.VISIBLE)
        {
            special_mode = Main_Screen_Side_Options.Mode.DEFAULT;
        }
    }

    /**
     * Sets the mode before the request so onAnimationStart sees it; the mode is stored even when
     * no animation starts.
     */
    public void setVisible(int visible, int vis_mode)
    {
        this.special_mode = vis_mode;
        setVisible(visible);
    }

    public void setVisible(int visible)
    {
        // Example: asking for VISIBLE while already VISIBLE, or while a slide runs, starts nothing
        // and only clears animating.
        if(visible != getVisibility() && !animating)
        {
            targetVisibility = visible;
            if(visible == View.VISIBLE)
            {
                // Every mode shows the delete button, so it is set visible here before the slide
                // starts.
                btn_delete.setVisibility(View.VISIBLE);
                startAnimation(slideIn);
            }
            else
            {
                startAnimation(slideOut);
            }
        }
        else
        {
            animating = false;
        }
    }

    /**
     * Integer modes passed to setVisible(int, int); onAnimationStart has cases for DEFAULT and
     * DELETE.
     */
    public static class Mode
    {
        public static final int DEFAULT = 0;
        public static final int DELETE  = 1;
        public static final int CLOSE   = 2;
    }
}
