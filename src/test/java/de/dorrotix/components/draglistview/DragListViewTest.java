/*
 * Robolectric test that inflates the viewer list layout into a bare activity, fills its
 * DragListView with one document row and drives two horizontal swipes by raw touch events on the
 * inner RecyclerView. A recording swipe listener collects what each swipe reports. The first swipe
 * must leave the row open, with its info container shifted left by a quarter of the app width, and
 * the second must close it. Main-looper idling after each event lets layout and animations run, so
 * the assertions see settled state.
 */
package de.dorrotix.components.draglistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.dorrotix.components.draglistview.swipe.ListSwipeHelper;
import de.dorrotix.components.draglistview.swipe.ListSwipeItem;
import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.utils.PictureUtils;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item;
import de.dorrotix.dictanet_1.viewer.Viewer_Data_Item_Adapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A document row (Viewer_Data_Item_Adapter's viewer_data_item) in the viewer's document list
 * (menu_list_frag_layout), with a swipe listener like the contact list's (Right_Container_Fragment,
 * which needs the whole MainActivity): swiped left the row opens by the adapter's offset, swiped
 * back it reports onItemReset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragListViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rowSwipedOpenAndBackReportsOnItemReset() throws Exception {
        // setup() takes the activity through create, start and resume, so the content view can be
        // measured and laid out.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        act.setTheme(R.style.AppTheme);
        act.setContentView(R.layout.menu_list_frag_layout);
        // Runs before the adapter binds rows; the offset check below compares against
        // PictureUtils.appWidth.
        PictureUtils.initPicturesParameters(act);
        List<String> events = new ArrayList<>();

        DragListView list = act.findViewById(R.id.viewer_elem_list);
        list.setLayoutManager(new LinearLayoutManager(act));
        list.setSwipeListener(new ListSwipeHelper.OnSwipeListenerAdapter() {
            @Override
            public void onItemSwipeEnded(ListSwipeItem item, ListSwipeItem.SwipeDirection swipedDirection) {
                // Records the row's state at the end of each swipe, so an opening swipe adds
                // "open".
                events.add(item.isOpen() ? "open" : "closed");
            }

            @Override
            public void onItemReset() {
                events.add("reset");
            }
        });
        // The file comes from the temporary folder, so it exists during the test and is removed
        // afterwards.
        CopyOnWriteArrayList<Viewer_Data_Item> items = new CopyOnWriteArrayList<>();
        items.add(new Viewer_Data_Item(tmp.newFile("brief.pdf"), Viewer_Data_Item.Side.DOC_ARCHIVE));
        list.setAdapter(new Viewer_Data_Item_Adapter(items, R.layout.viewer_data_item, R.id.vdi_counter_container, false), true);
        // Runs the posted layout passes, so the RecyclerView has a child row and a width before
        // the first swipe.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rv = list.getRecyclerView();
        // The only row; the cast relies on the row layout's root being a ListSwipeItem.
        ListSwipeItem row = (ListSwipeItem) rv.getChildAt(0);
        int w = rv.getWidth();
        // Leftward drag from 20 px inside the right edge to the middle: with w = 480 it goes down
        // at 460, moves at 420, 380, 340, 300, 260, and up at 240.
        swipe(rv, w - 20, w / 2, row.getHeight() / 2f);
        assertTrue(row.isOpen());
        // The 0.5 px tolerance absorbs float rounding of the translation.
        assertEquals(PictureUtils.appWidth / 4f, -row.findViewById(R.id.vdi_info_container).getTranslationX(), 0.5f);

        // The reverse drag, from the middle back toward the right edge, closes the row.
        swipe(rv, w / 2, w - 20, row.getHeight() / 2f);
        assertFalse(row.isOpen());
        // Only the first two events are compared, so events after the reset do not fail the test;
        // the closing swipe must report reset as the second event.
        assertEquals("[open, reset]", events.subList(0, 2).toString());
    }

    /** Down, moves of 40 px, up; then the row's animation runs out. */
    private static void swipe(RecyclerView rv, int fromX, int toX, float y) {
        touch(rv, MotionEvent.ACTION_DOWN, fromX, y);
        // The loop stops before reaching toX, so toX itself arrives only with ACTION_UP.
        int step = toX > fromX ? 40 : -40;
        for (int x = fromX + step; step > 0 ? x < toX : x > toX; x += step)
            touch(rv, MotionEvent.ACTION_MOVE, x, y);
        touch(rv, MotionEvent.ACTION_UP, toX, y);
        // A second of looper time lets the row's animation after release run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(RecyclerView rv, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The last argument is the meta state; the event is recycled right after dispatch because
        // obtained MotionEvents are pooled.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        rv.dispatchTouchEvent(e);
        e.recycle();
        // 16 ms of looper time per event, about one frame, so work the views post while dragging
        // runs between moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
}
