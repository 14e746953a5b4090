/*
 * Builds a DragListView of three currency rows in a bare Robolectric activity and lays it out at
 * 480 by 800 so the rows get real positions. It then feeds synthetic touch events at y values
 * taken from the first row's height. The drag and drop listeners both append to one list, so the
 * final assertion checks which callbacks fired and in what order.
 */
package elnenia.com.stock365.mobile.rate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elnenia.com.stock365.mobile.R;

/** Dragging a currency row by its handle reports each step and drops it where the finger is lifted. */
@RunWith(RobolectricTestRunner.class)
public class DragListViewTest {

    @Test
    public void rowDraggedByItsHandleIsDroppedWhereReleased() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragListView list = new DragListView(activity, null);
        list.setAdapter(new ArrayAdapter<String>(activity, R.layout.layout_currency_list, R.id.contryName,
                Arrays.asList("USD/JPY", "EUR/JPY", "GBP/JPY")));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Without measure and layout the list has no children, and getChildAt(0) would return
        // null.
        list.layout(0, 0, 480, 800);
        final List<String> calls = new ArrayList<String>();
        list.setDragListener((from, to) -> calls.add("drag " + from + ">" + to));
        list.setDropListener((from, to) -> calls.add("drop " + from + ">" + to));

        View row0 = list.getChildAt(0);
        // One pixel right of the handle view's left edge lies inside the handle; x stays fixed so
        // only y picks the target row.
        float handleX = row0.findViewById(R.id.dragNdrop).getLeft() + 1;
        float rowH = row0.getHeight();
        touch(list, MotionEvent.ACTION_DOWN, handleX, rowH / 2);
        // At 1.5 row heights the finger is in row 1, so the drag listener reports 0>1; the up at
        // 2.5 row heights lies in row 2, giving drop 0>2.
        touch(list, MotionEvent.ACTION_MOVE, handleX, rowH * 1.5f);
        touch(list, MotionEvent.ACTION_UP, handleX, rowH * 2.5f);
        // a touch away from the handle is an ordinary tap
        touch(list, MotionEvent.ACTION_DOWN, 1, rowH / 2);
        touch(list, MotionEvent.ACTION_UP, 1, rowH * 2.5f);
        assertEquals(Arrays.asList("drag 0>1", "drop 0>2"), calls);
    }

    private static void touch(DragListView list, int action, float x, float y) {
        // Down time and event time are both now; the trailing 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
