/*
 * Implements an abstract touch bar whose draggable thumb marks a position in the bound sound
 * service's sample, with a time counter drawn beside it. Touch input moves the thumb only in
 * paused states. The pixel offset mMarginLeft is mapped to milliseconds by getPositionInSample and
 * back again by updateVisualPosition. Taps are handed to the subclass hooks performThumbClick and
 * performBarClick. setThumbState is the central switch that sets icon, colours and AppMode for
 * each state, and dispatchDraw paints the thumb at mMarginLeft instead of its laid-out place.
 * Child views are looked up in onFinishInflate, so every other method needs inflation to have
 * finished first.
 */
package de.dorrotix.dictanet_1.components.recordbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.activities.MainActivity;
import de.dorrotix.dictanet_1.components.custom_view_pager.Main_Container_Fragment;
import de.dorrotix.dictanet_1.components.main_screen.AppMode;
import de.dorrotix.dictanet_1.components.main_screen.App_Mode_Mngt;
import de.dorrotix.dictanet_1.components.main_screen.Main_Screen;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Conn;
import de.dorrotix.dictanet_1.revised.services.soundservice.Sound_Service_Interface;
import de.dorrotix.dictanet_1.utils.Accelerometer_Sensor;
import de.dorrotix.dictanet_1.utils.GeneralUtils;
import de.dorrotix.dictanet_1.utils.Gestures_Detector;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;

import java.util.Locale;

abstract public class Record_Layer extends RelativeLayout {
	/**
	 * Each running state is even and its paused form is one higher, with MAIN_MODE at 10;
	 * calculateNextState's modulo arithmetic depends on this numbering.
	 */
	public final static int PLAY = 0;
	public final static int PLAY_PAUSED = 1;
	public final static int RECORD = 2;
	public final static int RECORD_PAUSED = 3;
	public final static int INSERT = 4;
	public final static int INSERT_PAUSED = 5;
	public final static int TRASH_L = 6;
	public final static int TRASH_L_PAUSED = 7;
	public final static int TRASH_R = 8;
	public final static int TRASH_R_PAUSED = 9;
	public final static int MAIN_MODE = 10;

	public static boolean QUICK_BACK_FLAG = false;

	/**
	 * Captured once at construction; the thumb can travel CONTAINER_WIDTH - THUMB_WIDTH pixels,
	 * and both the pixel-to-time and time-to-pixel mappings use that span.
	 */
	private int CONTAINER_WIDTH = 0;
	private int THUMB_WIDTH = 0;
	
	/**
	 * Set on ACTION_DOWN and read on ACTION_UP to choose between a thumb click and a bar click.
	 */
	public boolean THUMB_TOUCHED = false;

	public int thumbState;
	private ImageButton thumb;
	private LinearLayout blink_bg;
	protected TextView display;
	/**
	 * Private copy of the down event; its x gives the drag distance on release and the thumb hit
	 * test.
	 */
	private MotionEvent thumb_event;

	private boolean blinking = false;
	public String counterL = "", counterR = "";
	/**
	 * Left edge of the thumb in pixels; drawing, counter text and sample position are all derived
	 * from it.
	 */
	protected float mMarginLeft;

	public Record_Layer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMeasures();
	}

	/**
	 * appWidth is read only here, whereas modifyThumbLayoutOnRotate and updateTextPosition read
	 * PictureUtils.appWidth directly each time.
	 */
	private void initMeasures() {
		CONTAINER_WIDTH = PictureUtils.appWidth;
		THUMB_WIDTH = (int) getResources().getDimension(R.dimen.actionbar_height);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These ids must be present in the inflated layout; every later method dereferences the
		// three views without a null check.
		blink_bg = (LinearLayout) findViewById(R.id.top_rec_bar_thumb_container);
		display = (TextView) findViewById(R.id.top_rec_bar_counter);
		thumb = (ImageButton) findViewById(R.id.top_rec_bar_thumb);

		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(750); // You can manage the blinking time with this parameter
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
	}

	/**
	 * The state is applied before the saved margin is restored, and the margin is then clamped to
	 * the current width by modifyThumbLayoutOnRotate, so a position saved in a wider orientation
	 * cannot end up off screen.
	 */
	public void restoreAfterRotation(int visibility, int thumbState, int marginLeft, String counterText) {
		setVisibility(visibility);
		setThumbState(thumbState);
		mMarginLeft = marginLeft;
		setCounter(counterText);
		modifyThumbLayoutOnRotate();
	}

	/**
	 * Prefers the preloaded drawable from PictureUtils and falls back to inflating the resource
	 * when none is cached.
	 */
	private Drawable getIconForCursor(Drawable picToInsert, int refToPic) {
		Drawable iconFacingCurrentAction = null;
		if (picToInsert == null)
			iconFacingCurrentAction = AppCompatResources.getDrawable(getContext(), refToPic);
		else
			iconFacingCurrentAction = picToInsert;
		return iconFacingCurrentAction;
	}

	/**
	 * Centres the thumb under the touch x and clamps it to the track; with a container of 1080 and
	 * a thumb of 120, x=60 gives 0, x=500 gives 440, and x=1100 gives 1040, capped to 960.
	 */
	protected float getMarginLeft(float event_pos) {
		int LEFT_LIMIT = CONTAINER_WIDTH - THUMB_WIDTH;
		int pixels = (int) (event_pos - THUMB_WIDTH / 2);
		if (pixels < 0)
			return 0;
		else
			return Math.min(pixels, LEFT_LIMIT);

	}

	/**
	 * During a drag the view is shifted by the pixel difference with offsetLeftAndRight rather
	 * than through new layout params, then the counter is refreshed from the new margin.
	 */
	private void modifyThumbLayoutOnMove(MotionEvent event) {
		mMarginLeft = getMarginLeft(event.getRawX());

		int currLeft = thumb.getLeft();
		if (mMarginLeft <= currLeft)
			thumb.offsetLeftAndRight(-(int) (currLeft - mMarginLeft));
		else
			thumb.offsetLeftAndRight((int) (mMarginLeft - currLeft));

		updateCounter();
		invalidate();

	}

	/**
	 * Writes the margin into the layout params so the position survives the next layout pass,
	 * unlike the offset applied while dragging.
	 */
	protected void modifyThumbLayoutOnUp(float margin_left) {
		mMarginLeft = margin_left;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumb.getLayoutParams();
		params.leftMargin = (int) mMarginLeft;
		thumb.setLayoutParams(params);

		updateCounter();
		invalidate();
	}

	/**
	 * Clamps against the current app width, because the margin may come from the other
	 * orientation.
	 */
	protected void modifyThumbLayoutOnRotate() {
		int thumbSize = (int) getResources().getDimension(R.dimen.actionbar_height);
		if ((mMarginLeft + thumbSize) > PictureUtils.appWidth)
			mMarginLeft = PictureUtils.appWidth - thumbSize;
		else if (mMarginLeft < 0)
			mMarginLeft = 0;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumb.getLayoutParams();
		params.leftMargin = (int) mMarginLeft;
		thumb.setLayoutParams(params);
		invalidate();
	}

	/**
	 * Children are drawn by hand so the thumb appears at mMarginLeft whatever its laid-out left
	 * is: a bitmap snapshot is used when one is available, otherwise the canvas is translated by
	 * the difference.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		long drawingTime = getDrawingTime();

		drawChild(canvas, blink_bg, drawingTime);

		Bitmap bitmapThumb = PictureUtils.getBitmapFromView(thumb);
		if (bitmapThumb != null)
			canvas.drawBitmap(bitmapThumb, mMarginLeft, thumb.getTop(), null);
		else {
			canvas.save();
			canvas.translate(mMarginLeft - thumb.getLeft(), 0);
			drawChild(canvas, thumb, drawingTime);
			canvas.restore();
		}

		// Text containing COUNTER_SEP is drawn where the layout put it; any other text is moved
		// horizontally by updateTextPosition so it sits beside the thumb.
		CharSequence counter = display.getText();
		int separator_position = counter.toString().indexOf(COUNTER_SEP);
		if (separator_position != -1) {
			drawChild(canvas, display, drawingTime);
		} else {
			Bitmap bitmapText = PictureUtils.getBitmapFromView(display);
			if (bitmapText != null)
				canvas.drawBitmap(bitmapText, updateTextPosition(), display.getTop(), null);
			else {
				canvas.save();
				canvas.translate(updateTextPosition() - display.getLeft(), 0);
				drawChild(canvas, display, drawingTime);
				canvas.restore();
			}
		}

	}

	abstract void performBarClick(MotionEvent e);

	abstract void performThumbClick();

	/**
	 * True only when the service is bound and the sample lasts more than zero seconds; this gates
	 * both dragging and bar clicks.
	 */
	private boolean interceptEvents() {
		return Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinSeconds() > 0;
	}

	/**
	 * Always returns true so this view receives the whole gesture from down to up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The event is copied because the passed MotionEvent may be recycled by the system
			// after this call returns.
			thumb_event = MotionEvent.obtain(event);

			THUMB_TOUCHED = touchDownOnThumb();

			Gestures_Detector.setP1(event.getX(), event.getY());

			break;
		case MotionEvent.ACTION_MOVE:
			Gestures_Detector.setP2(event.getX(), event.getY());

			// The thumb follows the finger only once movement has been detected, a sample exists,
			// and the state is one of the paused ones.
			if (Gestures_Detector.detectMovement() && interceptEvents()) {
				if (thumbState == PLAY_PAUSED || thumbState == RECORD_PAUSED ||
						thumbState == INSERT_PAUSED || thumbState == TRASH_L_PAUSED ||
								thumbState == TRASH_R_PAUSED)
					modifyThumbLayoutOnMove(event);
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = event.getX() - thumb_event.getX();
			// Accelerometer interception is re-enabled on both UP and CANCEL; a cancel then stops
			// without triggering any click.
			Accelerometer_Sensor.setInterceptActivation(true);
			if (action == MotionEvent.ACTION_CANCEL)
				break;

			// A release on the thumb with small horizontal travel counts as a thumb click; any
			// other release becomes a bar click, but only if a sample exists.
			if (THUMB_TOUCHED && GeneralUtils.isClick((int) Math.abs(dx)))
				performThumbClick();
			// Se è ancora abbastanza piccolo, si assume un click . . .
			else if (interceptEvents())
				performBarClick(event);

			break;
		}
		return true;
	}

	/**
	 * Hit test is horizontal only: the down x must fall within THUMB_WIDTH pixels to the right of
	 * mMarginLeft.
	 */
	private boolean touchDownOnThumb() {
		if (thumb.getVisibility() == View.VISIBLE) {
			int pos_in_element = (int) (thumb_event.getX() - mMarginLeft);
			if (pos_in_element >= 0 && pos_in_element <= THUMB_WIDTH)
				return true;
		}
		return false;
	}

	/**
	 * Running states go to their paused form; every other state is left unchanged.
	 */
	public void deactivateRecordBar_Btn() {
		switch (thumbState) {
		case PLAY:
			setThumbState(PLAY_PAUSED);
			break;
		case RECORD:
			setThumbState(RECORD_PAUSED);
			break;
		case INSERT:
			setThumbState(INSERT_PAUSED);
			break;
		}
	}

	/**
	 * Paused play, record and insert resume; the two trash states return to RECORD_PAUSED rather
	 * than to a running state.
	 */
	public void activateRecordBar_Btn() {
		switch (thumbState) {
		case PLAY_PAUSED:
			setThumbState(PLAY);
			break;
		case RECORD_PAUSED:
			setThumbState(RECORD);
			break;
		case INSERT_PAUSED:
			setThumbState(INSERT);
			break;
		case TRASH_L_PAUSED:
			setThumbState(RECORD_PAUSED);
			break;
		case TRASH_R_PAUSED:
			setThumbState(RECORD_PAUSED);
			break;
		}
	}

	public void setThumbState(int thumb_state) {
		thumbState = thumb_state;

		// In training mode the trash states are skipped at once through calculateNextState.
		if (GeneralUtils.isDragonTrainingMode())
			if (thumbState == TRASH_L_PAUSED || thumbState == TRASH_R_PAUSED)
				calculateNextState();

		Main_Screen mainScreen = Main_Container_Fragment.getMainScreenInstance(getContext());
		Drawable iconFacingCurrentAction = null;
		Viewer_Data_Item current_playing = null;
		// When the current sound item is in one of the in, out or sent groups, only playback
		// states apply, and any state other than MAIN_MODE or PLAY is forced to PLAY_PAUSED.
		if (!App_Mode_Mngt.isMode(App_Mode_Mngt.EDITION) && Sound_Service_Conn.isBound())
			current_playing = Sound_Service_Conn.getInstance().getServiceI().getSoundItem();
		// Comportamento per reproduzione PLAY/STOP
		if (current_playing != null && (current_playing.isInOut() || current_playing.isInSent() || current_playing.isInIn())) {
			switch (thumbState) {
			case MAIN_MODE:
				blink_bg.setBackgroundResource(R.drawable.rect_shape_white_border_black_bottom);
				display.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
				iconFacingCurrentAction = getIconForCursor(PictureUtils.PLAY_P_PIC, R.drawable.record_bar_play_vector);
				thumb.setVisibility(View.VISIBLE);
				break;
			case PLAY:
				thumb.setVisibility(View.GONE);
				blink_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.selector_color_green));
				display.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
				AppMode.setMode(AppMode.PLAY);
				mainScreen.updateButtonStatus();
				break;
			default:
				blink_bg.setBackgroundResource(R.drawable.rect_shape_white_border_black_bottom);
				display.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
				iconFacingCurrentAction = getIconForCursor(PictureUtils.PLAY_P_PIC, R.drawable.record_bar_play_vector);
				thumbState = PLAY_PAUSED;
				thumb.setVisibility(View.VISIBLE);
				AppMode.setMode(AppMode.PLAY_STOP);
				mainScreen.updateButtonStatus();
			}
		} else {
			// The outer branch resets background, text colour and thumb visibility first, so each
			// case only overrides what differs.
			blink_bg.setBackgroundResource(R.drawable.rect_shape_white_border_black_bottom);
			display.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
			thumb.setVisibility(View.VISIBLE);
			switch (thumbState) {
			case PLAY:
				blink_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.selector_color_green));
				display.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
				thumb.setVisibility(View.GONE);
				AppMode.setMode(AppMode.PLAY);
				break;
			case PLAY_PAUSED:
				iconFacingCurrentAction = getIconForCursor(PictureUtils.PLAY_P_PIC, R.drawable.record_bar_play_vector);
				AppMode.setMode(AppMode.PLAY_STOP);
				mainScreen.updateButtonStatus();
				break;
			case RECORD:
				blink_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.selector_color_red_1));
				display.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
				thumb.setVisibility(View.GONE);
				AppMode.setMode(AppMode.RECORD);
				mainScreen.updateButtonStatus();
				break;
			case RECORD_PAUSED:
				iconFacingCurrentAction = getIconForCursor(PictureUtils.RECORD_P_PIC, R.drawable.record_bar_rec_vector);
				
				// Entering RECORD_PAUSED syncs the file position with the thumb before AppMode is
				// switched.
				Record_Bar_Cmp recBar = Record_Bar_Cmp.getRecBar(getContext());
				if (recBar != null) {
					recBar.transformUIPosToWavFilePos();
				}
				// RECORD_STOP is set only when a sample already exists; otherwise AppMode stays as
				// it was.
				if (mainScreen != null && Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
					AppMode.setMode(AppMode.RECORD_STOP);
					mainScreen.updateButtonStatus();
				}
				break;
			case INSERT:
				blink_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.selector_color_red_1));
				display.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
				thumb.setVisibility(View.GONE);
				AppMode.setMode(AppMode.INSERT);
				break;
			case INSERT_PAUSED:
				iconFacingCurrentAction = getIconForCursor(PictureUtils.INSERT_P_PIC, R.drawable.record_bar_insert_vector);
				AppMode.setMode(AppMode.INSERT_STOP);
				mainScreen.updateButtonStatus();
				break;
			case TRASH_L_PAUSED:
				iconFacingCurrentAction = getIconForCursor(PictureUtils.TRASH_L_P_PIC, R.drawable.record_bar_delete_left_vector);
				AppMode.setMode(AppMode.DELETE_BOF);
				mainScreen.updateButtonStatus();
				break;
			case TRASH_R_PAUSED:
				iconFacingCurrentAction = getIconForCursor(PictureUtils.TRASH_R_P_PIC, R.drawable.record_bar_delete_right_vector);
				AppMode.setMode(AppMode.DELETE_EOF);
				mainScreen.updateButtonStatus();
				break;
			case MAIN_MODE:
				iconFacingCurrentAction = getIconForCursor(PictureUtils.RECORD_P_PIC, R.drawable.record_bar_rec_vector);
				AppMode.setMode(AppMode.DEFAULT);
				break;
			}

		}

		// Any state change stops the end-of-recording blink started by
		// performApproachingEndAnimation.
		if (blinking) {
			blink_bg.clearAnimation();
			blinking = false;
		}
		display.setVisibility(View.VISIBLE);

		// Running states leave the icon null, and the thumb background is cleared in that case as
		// well.
		thumb.setImageDrawable(iconFacingCurrentAction);
		if (iconFacingCurrentAction == null)
			thumb.setBackgroundResource(0);
		else
			thumb.setBackgroundResource(R.drawable.rect_shape_white_border_black);

		// Trash right at the end falls back to paused play, trash left at the start switches to trash right
		if (thumb_state == TRASH_R_PAUSED && isAtTheEnd())
			setThumbState(PLAY_PAUSED);
		else if (thumb_state == TRASH_L_PAUSED && isAtTheBegin())
			setThumbState(TRASH_R_PAUSED);

	}

	public int getThumbState() {
		return thumbState;
	}

	/**
	 * Moves the thumb only if its laid-out left is not already 0.
	 */
	public void gotoBoRB() {
		float left_margin = 0;
		if (thumb.getLeft() != 0) {
			mMarginLeft = left_margin;
			modifyThumbLayoutOnUp(left_margin);
		}
	}

	public void gotoEoRB() {
		// Uses PictureUtils.thumbnailsize as the thumb width, not THUMB_WIDTH.
		float leftMargin = (PictureUtils.appWidth - PictureUtils.thumbnailsize);
		mMarginLeft = leftMargin;
		modifyThumbLayoutOnUp(leftMargin);

	}

	/**
	 * Sets up the bar for the current AppMode by seeking the service, setting the thumb state and
	 * position, and filling the counter; modes not listed only change visibility.
	 */
	public void initArguments(int visibility) {
		setVisibility(visibility);
		int current_mode = AppMode.getMode();
		switch (current_mode) {
		case AppMode.RECORD:
			if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample())
				Sound_Service_Conn.getInstance().getServiceI().EOF();
			setThumbState(RECORD_PAUSED);
			gotoEoRB();
			// Passes the thumb centre; getPositionInSample clamps it to the track, so at the end
			// of the bar this resolves to the full sample length.
			initCounter(mMarginLeft + THUMB_WIDTH / 2f);
			break;
		case AppMode.PLAY:
			if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample())
				Sound_Service_Conn.getInstance().getServiceI().BOF();
			setThumbState(PLAY_PAUSED);
			gotoBoRB();
			initCounter(mMarginLeft + THUMB_WIDTH / 2f);
			break;

		case AppMode.RECORD_STOP:
			setThumbState(RECORD_PAUSED);
			gotoEoRB();
			initCounter(mMarginLeft + THUMB_WIDTH / 2f);
			break;

		case AppMode.DEFAULT:
			setThumbState(MAIN_MODE);
			gotoEoRB();
		}
	}

	/**
	 * Minutes are truncated and the seconds are whatever remains after whole minutes; %02d sets
	 * only a minimum width, so 100 minutes or more gives three digits.
	 */
	private String getFormattedTime(double m_secs) {
		int mins = (int) (m_secs / Sound_Service_Interface.MILIS_IN_MIN);
		int secs = (int) (m_secs / Sound_Service_Interface.MILIS_IN_SEC - mins * 60);
		return new StringBuilder().append(String.format(Locale.GERMAN, "%02d", mins)).append(":").append(String.format(Locale.GERMAN, "%02d", secs))
				.toString();
	}

	/**
	 * setCounter keeps only the text before this separator, and dispatchDraw uses its presence to
	 * choose how the counter is drawn.
	 */
	protected final static String COUNTER_SEP = " / ";

	/**
	 * Only the record states show the elapsed time at the thumb; the other states with a sample
	 * show a zero time. Without a sample the string carries the maximum duration, but setCounter
	 * strips that part again.
	 */
	private void initCounter(float thumb_position) {
		// In quale posizione si trova attualmente il record_thumb nella bar?
		double elapsedTime = getPositionInSample(thumb_position, Sound_Service_Conn.isBound() ? Sound_Service_Conn.getInstance().getServiceI()
				.getSampleSizeinMillis() : 0);

		// The maximum allowed duration is shown as whole minutes, truncated.
		String max_dur = new StringBuilder().append((int) (Sound_Service_Interface.maxMillisAllowed / Sound_Service_Interface.MILIS_IN_MIN)).append(" Min")
				.toString();

		String time;
		if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
			switch (thumbState) {
			case PLAY_PAUSED:
			case PLAY:
				time = getFormattedTime(0);
				break;
			case RECORD_PAUSED:
			case RECORD:
				time = getFormattedTime(elapsedTime);
				break;
			case INSERT_PAUSED:
			case INSERT:
				time = getFormattedTime(0);
				break;
			case TRASH_L_PAUSED:
			case TRASH_R_PAUSED:
				time = getFormattedTime(0);
				break;
			default:
				time = "";
				break;
			}
		} else {
			time = new StringBuilder().append(getFormattedTime(0)).append(COUNTER_SEP).append(max_dur).toString();
		}

		setCounter(time);
	}

	/**
	 * Shows zero time unless a sample exists; otherwise the time is taken from the thumb's left
	 * edge mapped into the sample.
	 */
	protected void updateCounter() {
		String time = getFormattedTime(0);
		if (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().existSample()) {
			double size_in_millis = Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis();
			time = getFormattedTime(getPositionInSample(mMarginLeft, size_in_millis));
		}

		setCounter(time);
	}

	protected void setCounter(String actual_time) {
		// split takes a regex; the separator has no metacharacters, so it matches literally.
		display.setText(actual_time.split(COUNTER_SEP)[0]);

		// In training mode the viewer configuration is triggered only when the whole counter
		// string is exactly "01:00".
		if (GeneralUtils.isDragonTrainingMode())
			if (actual_time.equals("01:00"))
				((MainActivity) getContext()).bottomActBar.set_Viewer_Dragon_Config();
	}

	/**
	 * The counter is centred when the thumb is hidden or far from the middle; otherwise it is
	 * placed to the left or right of the thumb with a gap of one THUMB_WIDTH. With width 1080,
	 * thumb 120 and text 200, centring happens for margins above 760 or below 200, returning 440.
	 */
	protected int updateTextPosition() {
		int baseUI = THUMB_WIDTH;
		int textR = display.getRight();
		int textW = display.getWidth();
		int extraSpace = textW / 2;
		int midScreen = PictureUtils.appWidth / 2;

		if (thumb.getVisibility() == View.VISIBLE) {
			if (mMarginLeft > (midScreen + extraSpace + baseUI) || (mMarginLeft + baseUI) < (midScreen - extraSpace - baseUI))
				return midScreen - extraSpace;

			if (textR < mMarginLeft)
				if (mMarginLeft > (textW + baseUI) && mMarginLeft <= (midScreen + extraSpace + baseUI))
					return (int) (mMarginLeft - baseUI - textW);
				else
					return (int) (mMarginLeft + baseUI + baseUI);
			else if ((mMarginLeft + baseUI) < (midScreen - extraSpace - baseUI) || (mMarginLeft + baseUI) >= (PictureUtils.appWidth - textW - baseUI))
				return (int) (mMarginLeft - baseUI - textW);
			else
				return (int) (mMarginLeft + baseUI + baseUI);
		} else
			return midScreen - extraSpace;
	}

	/**
	 * Linear pixel-to-time mapping with the position clamped to the track; with 60000 ms over a
	 * 960 px track, 480 px gives 30000 ms.
	 */
	protected double getPositionInSample(double visual_pos, double total_sample_size) {
		int thumbContainerWidth = CONTAINER_WIDTH - THUMB_WIDTH;
		if (visual_pos < 0)
			visual_pos = 0;
		return (total_sample_size / thumbContainerWidth * Math.min(visual_pos, thumbContainerWidth));
	}

	/**
	 * Inverse of getPositionInSample. The size is raised to the play position so the ratio never
	 * exceeds 1, and a zero size yields 0. Playing 30000 of 60000 on a 960 px track gives 480.
	 */
	public void updateVisualPosition(double current_play_pos, double current_sample_size) {
		if (current_sample_size < current_play_pos)
			current_sample_size = current_play_pos;

		double pixelToTranslate = current_sample_size > 0 ? current_play_pos / (current_sample_size / (CONTAINER_WIDTH - THUMB_WIDTH)) : 0;
		mMarginLeft = (float) pixelToTranslate;

		if (mMarginLeft < 0)
			mMarginLeft = 0;
		else if ((mMarginLeft + THUMB_WIDTH) > CONTAINER_WIDTH)
			mMarginLeft = CONTAINER_WIDTH - THUMB_WIDTH;

		modifyThumbLayoutOnUp(mMarginLeft);
	}

	/**
	 * The flag keeps a repeated call from restarting the animation; setThumbState clears it.
	 */
	protected void performApproachingEndAnimation() {
		if (blinking == false) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
			blink_bg.startAnimation(anim);
			blinking = true;
		}
	}

	/**
	 * One MILIS_IN_SEC is added to the position, so anything within that margin of the sample end
	 * already counts as the end; when the service is unbound the result is false.
	 */
	public boolean isAtTheEnd() {
		double size_in_millis = 0;
		double current_pos = 0;
		if (Sound_Service_Conn.isBound()) {
			size_in_millis = Sound_Service_Conn.getInstance().getServiceI().getSampleSizeinMillis();
			current_pos = Sound_Service_Conn.getInstance().getServiceI().getSoundJObject().GetCurrentPosition() + Sound_Service_Interface.MILIS_IN_SEC;
		}

		return (Sound_Service_Conn.isBound() && current_pos >= size_in_millis);
	}

	/**
	 * Treated as the start when counterL reads "00:00" or the service reports position 0.
	 */
	public boolean isAtTheBegin() {
		return (counterL.equals("00:00") || (Sound_Service_Conn.isBound() && Sound_Service_Conn.getInstance().getServiceI().getSoundJObject()
				.GetCurrentPosition() == 0));
	}

	/**
	 * Steps by two states modulo 10: TRASH_L_PAUSED (7) becomes TRASH_R_PAUSED (9), and
	 * TRASH_R_PAUSED becomes 11 % 10 = PLAY_PAUSED (1). The result is then applied through
	 * setThumbState.
	 */
	protected void calculateNextState() {
		thumbState = (thumbState + 2) % 10;
		setThumbState(thumbState);
	}

}
