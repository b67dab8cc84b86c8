/*
 * Draws a list of strings as a vertical wheel five rows tall; the user drags or flings it, and
 * when the motion stops it snaps so one row sits between two lines. The single float position
 * drives the whole view: touch handling moves it, the OverScroller animates it through
 * computeScroll, settle rounds it to a row and updates centerIndex, and onDraw places each row
 * from it. Subclasses fill items, read the choice with getCenterItem and hear the user's choices
 * through onCenterChosen. setCenterIndex moves the wheel without calling onCenterChosen.
 */
package cn.calnolor.move.self_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: drag or fling it, and it settles with one item in the middle
 * between two lines, the center item.
 */
public class WheelView extends View {
    /**
     * Rows shown at once; it sets the measured height and how many rows onDraw draws around the
     * middle.
     */
    private static final int VISIBLE_ITEMS = 5;

    protected final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    /**
     * Fixed at 40dp; every row takes this height, and settled positions are multiples of it.
     */
    private final float itemHeight;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /** Scroll position in pixels: item i is in the middle at i * itemHeight. */
    private float position;
    private float lastY;
    /**
     * Index of the settled row; only setCenterIndex and settle change it, so during a drag it
     * still names the last settled row.
     */
    private int centerIndex;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        itemHeight = dp(40);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(sp(16));
        textPaint.setColor(Color.parseColor("#8A8A8A"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(sp(19));
        centerPaint.setColor(Color.parseColor("#303030"));
        linePaint.setColor(Color.parseColor("#FE5485"));
        linePaint.setStrokeWidth(dp(1));
    }

    public void addItem(String item) {
        items.add(item);
        requestLayout();
        invalidate();
    }

    public String getCenterItem() {
        // Null for an empty wheel; otherwise the settled row, which can lag behind the picture
        // while the wheel is moving.
        return items.isEmpty() ? null : items.get(centerIndex);
    }

    /** Puts the item equal to item in the middle; an item not in the wheel changes nothing. */
    public void setCenterItem(String item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            setCenterIndex(index);
        }
    }

    protected void setCenterIndex(int index) {
        // Stops a running fling so computeScroll does not overwrite the new position and then
        // settle somewhere else.
        scroller.forceFinished(true);
        // Clamped to the items: with 3 items, 7 becomes 2 and -1 becomes 0; with no items min
        // gives -1 and max turns it into 0.
        centerIndex = Math.max(0, Math.min(index, items.size() - 1));
        position = centerIndex * itemHeight;
        invalidate();
    }

    /** Called when the user's drag or fling settles on another item. */
    protected void onCenterChosen(int index) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width fits the widest item in the larger center font, never narrower than four digits,
        // plus 24dp of margin.
        float textWidth = centerPaint.measureText("0000");
        for (String item : items) {
            textWidth = Math.max(textWidth, centerPaint.measureText(item));
        }
        int width = (int) (textWidth + dp(24)) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        // First row that can show: two rows above the middle, plus one spare for a partly visible
        // row. At position 7.5 rows, first is 7 - 2 - 1 = 4, and rows 4 to 11 are drawn.
        int first = (int) Math.floor(position / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        for (int i = Math.max(0, first); i < items.size() && i <= first + VISIBLE_ITEMS + 2; i++) {
            // At position 0, row i sits i rows below the middle; the wheel offset moves it up by
            // position.
            float y = centerY + i * itemHeight - position;
            // The large dark paint goes only to the row whose center lies within half a row of the
            // middle.
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? centerPaint : textPaint;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Moves the baseline so the text is centered vertically on y.
            canvas.drawText(items.get(i), centerX, y - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing to scroll, the down event is not consumed, so this view gets none of the
        // gesture's later events.
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises position; the value is clamped between the first and
                // the last row.
                position = Math.max(0, Math.min(position + lastY - event.getY(), maxPosition()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second; a downward swipe gives a positive velocity and must scroll
                // toward the first row, so fling gets the negated value.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The fling is bounded by 0 and maxPosition; computeScroll calls settle when
                    // it stops.
                    scroller.fling(0, (int) position, 0, (int) -velocity, 0, 0, 0, (int) maxPosition());
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            position = scroller.getCurrY();
            // When a fling or a snap ends, settle either confirms the row or starts a short snap,
            // which keeps computeScroll running.
            if (scroller.isFinished()) {
                settle();
            }
            invalidate();
        }
    }

    /** Scrolls to the nearest item; once there, it becomes the center item. */
    private void settle() {
        int index = Math.max(0, Math.min(Math.round(position / itemHeight), items.size() - 1));
        int target = (int) (index * itemHeight);
        // Within one pixel of the row counts as arrived; otherwise a 200 ms scroll runs and settle
        // is called again when it ends. With 40-pixel rows, position 95 rounds to row 2, target
        // 80, so the wheel scrolls up 15 pixels.
        if (Math.abs(position - target) < 1) {
            position = target;
            int old = centerIndex;
            centerIndex = index;
            if (old != index) {
                // Only a change of row is reported, so settling back on the same row stays silent.
                onCenterChosen(index);
            }
        } else {
            scroller.startScroll(0, (int) position, 0, target - (int) position, 200);
        }
        invalidate();
    }

    private float maxPosition() {
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
