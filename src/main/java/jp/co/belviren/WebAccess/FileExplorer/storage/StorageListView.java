package jp.co.belviren.WebAccess.FileExplorer.storage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.ref.WeakReference;

/**
 * A ListView whose rows can be reordered by dragging: a long press starts the drag, moving over
 * another row moves the item there, and lifting the finger ends it. The list data is changed by the
 * SortCallback.
 */
public class StorageListView extends ListView implements AdapterView.OnItemLongClickListener {

    /**
     * Drag callbacks. onDragStart returns the position the drag starts from, onMove the position
     * the item is at afterwards, and onDragEnd whether the drop was handled.
     */
    public static class SortCallback {
        public int onDragStart(int position) {
            return position;
        }

        public int onMove(int from, int to) {
            return to;
        }

        public boolean onDragEnd(int from, int to) {
            return true;
        }
    }

    public SortCallback sortCallback;
    public WeakReference<Object> ownerRef;
    private boolean sortable;
    private int startPosition = INVALID_POSITION;
    private int dragPosition = INVALID_POSITION;

    public StorageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!sortable || sortCallback == null) {
            return false;
        }
        startPosition = sortCallback.onDragStart(position);
        dragPosition = startPosition;
        return startPosition != INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (to != INVALID_POSITION && to != dragPosition) {
                    dragPosition = sortCallback.onMove(dragPosition, to);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int from = startPosition;
                int to = dragPosition;
                startPosition = INVALID_POSITION;
                dragPosition = INVALID_POSITION;
                sortCallback.onDragEnd(from, to);
                break;
            }
            default:
                break;
        }
        // After the long press the list is at rest, so it neither scrolls nor clicks here.
        return super.onTouchEvent(ev);
    }
}
