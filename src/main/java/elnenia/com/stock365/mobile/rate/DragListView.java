package elnenia.com.stock365.mobile.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import elnenia.com.stock365.mobile.R;

/**
 * A ListView whose rows are reordered by dragging their handle (the row's dragNdrop view). While
 * the finger moves over other rows, DragListener.drag(from, to) reports each step; on release,
 * DropListener.drop(start, end) asks the owner to move the item.
 */
public class DragListView extends ListView {

	public interface DragListener {
		void drag(int from, int to);
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	private DragListener dragListener;
	private DropListener dropListener;
	/** Row where the drag started, or INVALID_POSITION when no drag is running. */
	private int srcPos = INVALID_POSITION;
	private int dragPos = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.dragNdrop);
				if (handle != null && ev.getX() >= row.getLeft() + handle.getLeft()) {
					srcPos = position;
					dragPos = position;
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (srcPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (position != INVALID_POSITION && position != dragPos) {
					if (dragListener != null) {
						dragListener.drag(dragPos, position);
					}
					dragPos = position;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (position != INVALID_POSITION) {
					dragPos = position;
				}
				if (dropListener != null && dragPos != srcPos) {
					dropListener.drop(srcPos, dragPos);
				}
				srcPos = INVALID_POSITION;
				break;
			case MotionEvent.ACTION_CANCEL:
				srcPos = INVALID_POSITION;
				break;
			default:
				break;
		}
		return true;
	}
}
