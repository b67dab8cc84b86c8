/*
 * Draws a one-hour clock face: 60 tick marks on an inner ring, the remaining minutes and seconds
 * in the centre, and, for each of twelve five-minute slots after startTime that holds a click, a
 * numbered circle on the outer ring with five bars inside it. Clicks arrive through addClick or
 * loadRecords as millisecond times in times, and each draw turns them into slot flags with
 * computeCounts. changeState(1) starts the hour and a one-second CountDownTimer that decrements
 * remainingSeconds only while state is 1. When the count reaches zero, or on changeState(3), the
 * finish listener receives startTime, clickCount and the times as strings, and every field is
 * reset.
 */
package cn.calnolor.move.self_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class PeanutChartView extends View {
    public int state = 0;// 0倒计时完成  1表示倒计时进行中  2表示暂停 3主动停止
    public
    int          contentWidth;
    public
    int          contentHeight;
    public Paint ringPaint;
    public Paint textPaint;
    public Paint fillPaint;
    public float  outerRadius;
    public float  middleRadius;
    public float  innerRadius;
    public int    unitSize;
    public long    startTime = 0;
    public int clickCount = 0;
    /**
     * Millisecond click times; computeCounts prunes this list during drawing, so it can become
     * shorter than clickCount.
     */
    public List<Long> times = new ArrayList<>();
    /**
     * Twelve slot flags rebuilt on every draw: entry i holds i + 1 when slot i has a click and 0
     * otherwise.
     */
    public List<Integer> counts = new ArrayList<>();
    public CountDownTimer  countDownTimer;

    public int remainingSeconds;
    public OnFinishListener finishListener;
    /**
     * Degrees per tick; stays 0 until the first computeCounts sets it to 6.
     */
    public double angleStep = 0;

    public interface OnFinishListener{
        void onFinished(long startTime,int clickCount,List<String> clickTimes);
    }

    public PeanutChartView(Context context) {
        this(context, null);
    }

    public PeanutChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeanutChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public int getClickCount() {
        return clickCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public List<Long> getTimes() {
        return times;
    }

    /**
     * The smaller side of the whole display, used when the parent passes AT_MOST, as it does for
     * wrap_content.
     */
    private float getSize() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        return Math.min(width, height);
    }

    /**
     * Appends to times without clearing it or changing clickCount; every string must parse as a
     * long, or Long.valueOf throws. A zero sTime skips the redraw.
     */
    public void loadRecords(List<String> clickTimes,long sTime){
        startTime = sTime;
        for (String s : clickTimes){
            times.add(Long.valueOf(s));
        }
        if(startTime!=0)
            postInvalidate();
    }

    public void addClick(long time){
        // The redraw reruns computeCounts, which drops this time again if its slot is already
        // marked or lies past slot 12.
        times.add(time);
        clickCount++;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(contentWidth / 2, contentHeight / 2);
        // drawCounts must run first because its computeCounts call sets angleStep; on the first
        // frame, drawing the ticks first would put all 60 at angle 0.
        drawCounts(canvas);
        drawTime(canvas);
        drawTicks(canvas);
    }

    public final void drawCounts(Canvas canvas) {
        computeCounts();
        for(int i=0;counts.size()>i;i++){
            if(counts.get(i)!=0) {
                // Slot i spans ticks i*5 to i*5+4, so tick i*5+2 is its middle: slot 1 sits at 7 *
                // 6 = 42 degrees.
                float x = polarX(outerRadius, angleStep * (i * 5 + 2));
                float y = polarY(outerRadius, angleStep * (i * 5 + 2));
                // The value is the slot number, so the three colours cycle: slots 3, 6, 9 and 12
                // get the first, 1, 4, 7 and 10 the second, and 2, 5, 8 and 11 the third.
                if (counts.get(i) % 3 == 0) {
                    fillPaint.setColor(Color.parseColor("#aaFFAE00"));
                    textPaint.setColor(Color.parseColor("#FFAE00"));
                } else if (counts.get(i) % 3 == 1) {
                    fillPaint.setColor(Color.parseColor("#aa90D4FF"));
                    textPaint.setColor(Color.parseColor("#90D4FF"));
                } else {
                    fillPaint.setColor(Color.parseColor("#aaFF9A9A"));
                    textPaint.setColor(Color.parseColor("#FF9A9A"));
                }
                canvas.drawCircle(x, y, unitSize * 8, fillPaint);
                textPaint.setFakeBoldText(true);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(unitSize * 10);
                // The baseline is lowered by three units so the number sits near the circle's
                // centre.
                canvas.drawText(String.valueOf(counts.get(i)), x, y + unitSize * 3, textPaint);
                for (int j = 0; 5 > j; j++){
                    drawSegment(canvas,i,j,counts.get(i));
                }
            }
        }
    }

    public final void drawTime(Canvas canvas){
        // For example, 3599 seconds gives 59 and 59, each padded to two digits, with the minutes
        // drawn above the divider and the seconds below it.
        int minutes = remainingSeconds/60;
        int seconds = remainingSeconds%60;
        String minuteText = minutes < 10 ? "0"+String.valueOf(minutes) : String.valueOf(minutes);
        String secondText = seconds < 10 ? "0"+String.valueOf(seconds) : String.valueOf(seconds);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(unitSize * 52);
        textPaint.setColor(Color.parseColor("#4F56D9"));
        canvas.drawText(minuteText, 0, -unitSize*10, textPaint);
        canvas.drawText(secondText, 0, unitSize*52, textPaint);
        ringPaint.setColor(Color.parseColor("#EDEDED"));
        canvas.drawLine(-unitSize*36,0,unitSize*36,0,ringPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Only AT_MOST is replaced; EXACTLY and UNSPECIFIED keep the size the parent passed.
        if (modeWidth == MeasureSpec.AT_MOST) {
            sizeWidth = (int) getSize();
        }
        if (modeHeight == MeasureSpec.AT_MOST) {
            sizeHeight = (int) getSize();
        }
        setMeasuredDimension(sizeWidth, sizeHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        contentHeight = h - getPaddingTop() - getPaddingBottom();
        // For 1080 by 1080 content: edge 540, unitSize 540 / 20 / 8 = 3, outer radius 516, middle
        // 456, inner 381. In small views integer division gives unitSize 0, which is then forced
        // to 1.
        int edge = Math.min(contentWidth, contentHeight) / 2;
        unitSize = edge/20/8;
        unitSize = unitSize==0?1:unitSize;
        outerRadius = edge-8*unitSize;
        middleRadius = outerRadius-20*unitSize;
        innerRadius = middleRadius-25*unitSize;
    }

    public final void drawTicks(Canvas canvas) {
        
        ringPaint.setColor(Color.parseColor("#dd8189FF"));
        int r = unitSize*3;
        for (int i = 0; 60 > i; i++) {
            // Tick i sits at i * 6 degrees. Every fifth tick is a rounded bar, rotated by 90 + i *
            // 6 so it lies along the radius; the rest are dots three units in radius.
            float tx = polarX(innerRadius, angleStep * i);
            float ty = polarY(innerRadius, angleStep * i);
            if(i%5==0){
                canvas.save();
                RectF rect = new RectF(tx-unitSize*12,ty-unitSize*8,tx+unitSize*12,ty+unitSize*8);
                float angle = 90+((float)i/5f)*30;
                canvas.rotate(angle,rect.left + (rect.right - rect.left) / 2, rect.top + (rect.bottom - rect.top) / 2);
                canvas.drawRoundRect(rect,unitSize*8,unitSize*8,ringPaint);
                canvas.restore();
            }else{
                canvas.drawCircle(tx, ty, r, ringPaint);
            }
        }
    }


    public final float polarX(float radius, double degree) {
        // Angles run clockwise from twelve o'clock: 0 degrees gives (0, -radius), which is upward
        // because canvas y grows downward, and 90 gives (radius, 0).
        return (float)(radius*Math.sin(Math.toRadians(degree)));
    }

    public final float polarY(float radius, double degree) {
        return -(float)(radius*Math.cos(Math.toRadians(degree)));
    }

    public final void initPaints() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.parseColor("#dd8189FF"));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#9E887E"));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.parseColor("#FFAE00"));
    }

    public void setOnFinishListener(OnFinishListener listener){
        this.finishListener = listener;
    }

    public final void drawSegment(Canvas canvas, int i, int j,int count) {
        // Bar j of slot i sits on the matching tick at the middle radius; the rotation's fixed 6
        // degrees per index matches angleStep only while angleStep stays 6.
        int index = i*5 + j;
        canvas.save();
        float mx = polarX(middleRadius, angleStep * index);
        float my = polarY(middleRadius, angleStep * index);
        RectF rect = new RectF(mx-unitSize*8,my-unitSize,mx+unitSize*8,my+unitSize);
        float angle = 90 + index*6;
        canvas.rotate(angle,rect.left + (rect.right - rect.left) / 2, rect.top + (rect.bottom - rect.top) / 2);
        // Uses the same three-way colour choice as the slot circle in drawCounts.
        if(count%3==0)
            fillPaint.setColor(Color.parseColor("#FFAE00"));
        else if(count%3==1)
            fillPaint.setColor(Color.parseColor("#90D4FF"));
        else
            fillPaint.setColor(Color.parseColor("#FF9A9A"));

        canvas.drawRoundRect(rect,unitSize,unitSize,fillPaint);
        canvas.restore();
    }

    public final void computeCounts() {
        counts.clear();
        angleStep = 60.0 / 10;
        for(int i = 0;12>i;i++){
            counts.add(0);
        }
        for(int i=0;times.size()>i;i++){
            Long time = times.get(i);
            // Slots are five minutes long: a click 7 minutes after the start gives 420000 / 300000
            // = 1, so index 2 and counts[1] = 2. Any time 60 or more minutes after the start gives
            // an index above 12.
            int index = (int) ((time-startTime)/(5*60*1000))+1;
            // A time whose slot is already marked, or that lies past slot 12, is removed and i is
            // stepped back so no element is skipped; after a draw, times holds at most one entry
            // per slot.
            if(index>12||counts.contains(index)){
                times.remove(times.get(i));
                i--;
            }else{
                counts.set(index-1,index);
            }
        }
    }

    public final void startCountdown() {
        if (null != this.countDownTimer) return;
        // Runs for Integer.MAX_VALUE milliseconds, about 24.8 days, as a steady one-second tick;
        // the time left that it reports goes unused.
        this.countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int secondsUntilFinished = (int) millisUntilFinished / 1000;
                // Ticks keep arriving in every state, but only state 1 counts down, so state 2
                // pauses the clock without stopping the timer.
                if (state == 1) {
                    remainingSeconds--;
                    postInvalidate();
                }
                // This check runs in every state; resetting to 3600 below keeps it from firing
                // again on the next tick.
                if (remainingSeconds == 0) {
                    if (null != finishListener){
                        List<String> list = new ArrayList<>();
                        for(Long s:times){
                            list.add(String.valueOf(s));
                        }
                        finishListener.onFinished(startTime,clickCount,list);
                    }
                    // The timer keeps running after the reset; with state 0 it does not count
                    // until changeState(1).
                    state = 0;
                    startTime = 0;
                    remainingSeconds = 3600;
                    clickCount = 0;
                    times.clear();
                    postInvalidate();
                }
            }

            @Override
            public void onFinish() {}
        };
        if (this.countDownTimer != null) this.countDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen is gone: the timer stops, and a later changeState(1) makes a new one.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = null;
    }

    public void changeState(int newState) {
        this.state = newState;
        if(newState==1) {
            // Entering state 1 starts a fresh hour from now and clears the previous clicks. The
            // timer is created only once while the view is attached.
            startTime = System.currentTimeMillis();
            remainingSeconds = 3600;
            clickCount = 0;
            times.clear();
            startCountdown();
        }else if(newState==3){
            if (null != finishListener){
                List<String> list = new ArrayList<>();
                for(Long s:times){
                    list.add(String.valueOf(s));
                }
                finishListener.onFinished(startTime,clickCount,list);
            }
            state = 0;
            startTime = 0;
            remainingSeconds = 3600;
            clickCount = 0;
            times.clear();
        }
        // For states 0 and 2, storing the state and this redraw are the only effects.
        postInvalidate();
    }
}
