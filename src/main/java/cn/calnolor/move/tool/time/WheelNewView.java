/*
 * Extends the project's WheelView with methods to fill and reset its items list and to set the
 * center index. When a center is chosen, it passes the item at that index to a listener.
 */
package cn.calnolor.move.tool.time;

import android.content.Context;
import android.util.AttributeSet;

import cn.calnolor.move.self_view.WheelView;

/**
 * The wheel of TimeWheelView: filled by index, and it tells its listener which item the user
 * chose.
 */
public class WheelNewView extends WheelView {

    private OnItemListener onItemListener;

    public WheelNewView(Context context) {
        super(context);
    }

    public WheelNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The center goes back to 0 together with emptying the list, so an index from the old items is
     * not kept.
     */
    public void clearData() {
        items.clear();
        setCenterIndex(0);
    }

    public void addData(String data) {
        items.add(data);
    }

    public void setCenterItem(int index) {
        setCenterIndex(index);
    }

    /**
     * Asks for both a new layout and a redraw after the items change.
     */
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    protected void onCenterChosen(int index) {
        if (onItemListener != null) {
            // Passes the item itself, not its index, to onItemClick.
            onItemListener.onItemClick(items.get(index));
        }
    }

    public interface OnItemListener {
        void onItemClick(Object key);
    }
}
