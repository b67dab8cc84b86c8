/*
 * Draws a circular cycle chart: a pale disk with a darker ring band, title texts in the middle, an
 * optional four-entry legend below the circle, and one marker per day placed clockwise on an orbit
 * that starts at the top. setDayData stores the day counts and requests a redraw; each onDraw then
 * rebuilds the per-day colors and types through buildDayColors and places the markers with
 * computeOrbitX and computeOrbitY. The radii are set in onSizeChanged, so drawing relies on a size
 * having been assigned first. Drawing reuses a few Paint objects whose color, size and alignment
 * are changed in place before each element.
 */
package cn.calnolor.move.self_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class PinkChartView extends View {
    public Paint basePaint, textPaint, backgroundPaint, dotPaint, strokePaint;
    public String headerText = "", valueText = "", subText = "";
    /**
     * Nested radii, each smaller than the one before: orbit carries the day markers, ringRadius to
     * innerRadius is the darker band.
     */
    public float outerRadius, orbitRadius, ringRadius, innerRadius;
    public int contentWidth, contentHeight;

    /**
     * Number of leading days drawn as type 1; zero makes every day type 0 (no data).
     */
    public int periodDays = 0;
    public int followingDays = 30;
    /**
     * One-based index of the highlighted day; 0 means no day is highlighted.
     */
    public int currentDay = 0;

    /**
     * Parallel to dayTypes: index i holds the color string and type of the day i days after the
     * cycle start.
     */
    public List<String> dayColors = new ArrayList<>();
    public List<Integer> dayTypes = new ArrayList<>();
    /**
     * Angle between neighbouring day markers, filled in by buildDayColors.
     */
    public double degreesPerDay = 0;
    public Context context;
    public PinkChartView(Context context) {
        this(context, null);
    }

    public PinkChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinkChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    public interface OnItemClickListener {
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
    }


    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        contentWidth = width - getPaddingLeft() - getPaddingRight();
        contentHeight = height - getPaddingTop() - getPaddingBottom();
        // Integer division happens before the float store, e.g. content 301 by 400 gives 150; with
        // density 2 the orbit is 110, the ring 70 and the inner radius 34.
        outerRadius = Math.min(contentWidth, contentHeight) / 2;
        orbitRadius = outerRadius - dpToPx(20);
        ringRadius = orbitRadius - dpToPx(20);
        innerRadius = ringRadius - dpToPx(18);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // For wrap_content (AT_MOST) the view asks for the smaller screen dimension; for EXACTLY
        // or UNSPECIFIED it takes the spec size as given.
        int width = widthMode == MeasureSpec.AT_MOST ? (int) getSize() : widthSize;
        int height = heightMode == MeasureSpec.AT_MOST ? (int) getSize() : heightSize;

        setMeasuredDimension(width, height);
    }

    private float getSize() {
        Display display = ((WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        return Math.min(display.getWidth(), display.getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The origin is centered across the content area and one outer radius below its top, so
        // extra height stays below the circle for the legend.
        canvas.translate(getPaddingLeft() + contentWidth / 2, getPaddingTop() + outerRadius);

        // The disks are painted first so the day markers land on top of them.
        drawCenterInfo(canvas);
        drawDayMarkers(canvas);
    }

    public boolean showLegend = true;

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    /**
     * Paints three concentric filled circles, then the header, badge and value texts, then the
     * legend when showLegend is set. Text offsets are baselines relative to the circle center.
     */
    public final void drawCenterInfo(Canvas canvas) {
        backgroundPaint.setColor(Color.parseColor("#FFF4F4"));
        canvas.drawCircle(0, 0, outerRadius, backgroundPaint);

        backgroundPaint.setColor(Color.parseColor("#FDDCDC"));
        canvas.drawCircle(0, 0, ringRadius, backgroundPaint);

        backgroundPaint.setColor(Color.parseColor("#FFF4F4"));
        canvas.drawCircle(0, 0, innerRadius, backgroundPaint);

        int offset = -dpToPx(25);
        // The texts are empty until setTitleText is called. A missing subText moves the title
        // block down so it stays roughly centered.
        if (subText.isEmpty()) {
            offset = -dpToPx(10);
        }
        // Alignment, size and boldness are reset here because the legend below leaves textPaint
        // left-aligned, bold-free and 12sp at the end of the previous frame.
        textPaint.setFakeBoldText(false);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(spToPx(16));
        textPaint.setColor(Color.parseColor("#9E887E"));
        canvas.drawText(headerText, 0, offset, textPaint);
        if (!subText.isEmpty()) {
            textPaint.setTextSize(spToPx(11));
            float badgeWidth = measureTextWidth(textPaint, subText);
            // The pill is the text's ink width plus 22 px on each side, spanning 36dp to 56dp
            // below the header baseline, with the text baseline at 48dp.
            float badgeRadius = (badgeWidth / 2) + 22;
            RectF badgeBounds = new RectF(-badgeRadius, offset + dpToPx(36), badgeRadius, offset + dpToPx(56));
            backgroundPaint.setColor(Color.parseColor("#56FF8E71"));
            canvas.drawRoundRect(badgeBounds, 20, 20, backgroundPaint);
            textPaint.setTextSize(spToPx(11));
            textPaint.setColor(Color.parseColor("#9E887E"));
            canvas.drawText(subText, 0, offset + dpToPx(48), textPaint);
        }
        textPaint.setTextSize(spToPx(21));
        textPaint.setColor(Color.parseColor("#9E887E"));
        textPaint.setFakeBoldText(true);
        canvas.drawText(valueText, 0, offset + dpToPx(25), textPaint);
        if (!showLegend) {
            return;
        }
        // Four legend entries sit one fifth of the content width apart, the first starting two
        // thirds of that step to the right of the circle's left edge.
        int screenUnit = contentWidth / 5;
        // These y values lie 28dp and 32dp below the circle's bottom edge, so the legend is only
        // visible when the view is taller than the circle.
        float legendDotY = outerRadius + dpToPx(22) + dpToPx(6);
        float legendTextY = outerRadius + dpToPx(22) + dpToPx(10);
        float legendStartX = -outerRadius + (screenUnit * 2 / 3);
        {
//            底部legen点：安全期标识
            float textStartX = legendStartX + 0;
            float resY = legendDotY;
            float safePeriodPointX = textStartX + dpToPx(4);
            float safePeriodPointY = resY;
            float circleRadius = dpToPx(3);
            {
//                绘制点
                dotPaint.setColor(Color.parseColor("#7EC6FD"));
                canvas.drawCircle(safePeriodPointX, safePeriodPointY, circleRadius, dotPaint);
            }
            {
//                标题文字
                float safePeriodTextX = textStartX + dpToPx(9);
                float safePeriodTextY = legendTextY;
                // This paint setup is also used by the next three labels, so this block has to
                // stay first.
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTextSize(spToPx(12));
                textPaint.setFakeBoldText(false);
                textPaint.setColor(Color.parseColor("#917B70"));

                canvas.drawText("安全期", safePeriodTextX, safePeriodTextY, textPaint);
            }
        }
//            判断底部legen点：易孕期
            {
                float textStartX = legendStartX + screenUnit;
                float resY = legendDotY;
//绘制点
                float safePeriodPointX = textStartX + dpToPx(4);
                float safePeriodPointY = resY;
                float circleRadius = dpToPx(3);
                //            绘制紫色点
                dotPaint.setColor(Color.parseColor("#DAAEF6"));
                canvas.drawCircle(safePeriodPointX, safePeriodPointY, circleRadius, dotPaint);
//            标题文字
                float safePeriodTextX = textStartX + dpToPx(9);
                float safePeriodTextY = legendTextY;
                canvas.drawText("易孕期", safePeriodTextX, safePeriodTextY, textPaint);
            }
//判断底部legen点：排卵
            {
                float textStartX = legendStartX + (screenUnit * 2);
                float resY = legendDotY;
//绘制点
                strokePaint.setColor(Color.parseColor("#F6AEAE"));
                // Two stroked circles, 18dp and 12dp across, match the type-3 marker drawn on the
                // orbit.
                canvas.drawArc(new RectF(textStartX,
                        resY - dpToPx(9),
                        textStartX + dpToPx(18),
                        resY + dpToPx(9)), 0, 360, true, strokePaint);
                canvas.drawArc(new RectF(textStartX + dpToPx(3),
                        resY - dpToPx(6),
                        textStartX + dpToPx(15),
                        resY + dpToPx(6)), 0, 360, true, strokePaint);
//            标题文字
                float safePeriodTextX = textStartX + dpToPx(22);
                float safePeriodTextY = legendTextY;
                canvas.drawText("排卵日", safePeriodTextX, safePeriodTextY, textPaint);
            }
//判断底部legen点：经期
            {
                float textStartX = legendStartX + (screenUnit * 3);
                float resY = legendDotY;
//绘制点
                float safePeriodPointX = textStartX + dpToPx(4);
                float safePeriodPointY = resY;
                float circleRadius = dpToPx(3);
                dotPaint.setColor(Color.parseColor("#FE5485"));
                canvas.drawCircle(safePeriodPointX, safePeriodPointY, circleRadius, dotPaint);
//            标题文字
                float safePeriodTextX = textStartX + dpToPx(9);
                float safePeriodTextY = legendTextY;
                canvas.drawText("经期", safePeriodTextX, safePeriodTextY, textPaint);
            }
    }

    public final void drawDayMarkers(Canvas canvas) {
        // The day lists are rebuilt from periodDays and followingDays on every draw, so changing
        // those fields is enough to change the markers.
        buildDayColors();
        int circleRadius = dpToPx(3);

        for (int i = 0; dayColors.size() > i; i++) {
            // Type 3 gets the double-ring marker; every other type gets a small filled dot.
            if (dayTypes.get(i) == 3) {

                float pointCenterX = computeOrbitX(i * degreesPerDay);
                float pointCenterY = computeOrbitY(i * degreesPerDay);
                int pointRadius1 = dpToPx(9);
                int pointRadius2 = dpToPx(6);
                strokePaint.setColor(Color.parseColor(dayColors.get(i)));
                canvas.drawArc(new RectF(pointCenterX - pointRadius1,
                        pointCenterY - pointRadius1,
                        pointCenterX + pointRadius1,
                        pointCenterY + pointRadius1), 0, 360, true, strokePaint);
                canvas.drawArc(new RectF(pointCenterX - pointRadius2,
                        pointCenterY - pointRadius2,
                        pointCenterX + pointRadius2,
                        pointCenterY + pointRadius2), 0, 360, true, strokePaint);
            } else {
                dotPaint.setColor(Color.parseColor(dayColors.get(i)));
                canvas.drawCircle(computeOrbitX(i * degreesPerDay), computeOrbitY(i * degreesPerDay), circleRadius, dotPaint);
            }
//            日历中的选中日期存在，选中的是当前位置
            if (this.currentDay != 0) {
                // currentDay is one-based while i is zero-based, so currentDay 1 highlights the
                // marker at angle 0.
                if (i+1 == this.currentDay) {
                    // Turns "#RRGGBB" into "#42RRGGBB", an ARGB string with a low alpha, so the
                    // 15dp-radius halo is translucent over the day's own dot.
                    String ddcolor = dayColors.get(i).replace("#","#42");
                    dotPaint.setColor(Color.parseColor(ddcolor));
                    canvas.drawCircle(computeOrbitX(i * degreesPerDay), computeOrbitY(i * degreesPerDay), circleRadius * 5, dotPaint);
                }
            }
        }

    }

    public final float measureTextWidth(Paint paint, String text) {
        Rect bounds = new Rect();
        // getTextBounds measures the ink of the glyphs, which can be narrower than the text's
        // advance width.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Angle 0 maps to the top of the orbit and angles grow clockwise on screen: 90 gives x =
     * orbitRadius, y = 0, on the right.
     */
    public final float computeOrbitX(double angle) {
        return (float) (orbitRadius * Math.sin(Math.toRadians(angle)));
    }

    public final float computeOrbitY(double angle) {
        // The sign flip is needed because canvas y grows downward; without it day 0 would sit at
        // the bottom.
        return (float) -(orbitRadius * Math.cos(Math.toRadians(angle)));
    }


    public final void initPaints() {
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(Color.parseColor("#D8D8D8"));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#9E887E"));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.parseColor("#FFF4F4"));

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.parseColor("#D8D8D8"));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#F6AEAE"));
    }


    // 类型：0无数据 1经期 2安全期 3排卵日 4易孕期
    public final void buildDayColors() {
        // Type codes as in the comment above. Example with periodDays 5 and followingDays 30: 35
        // days, safeEnd 21, so days 0–4 are type 1, 5–15 type 2, 16–25 type 4 except day 21 which
        // is type 3, and 26–34 type 2.
        dayColors.clear();
        dayTypes.clear();
        int cycleDays = periodDays + followingDays;
        int safeEnd = cycleDays - 14;
        // Spreads the whole cycle over one full turn, e.g. 35 days gives about 10.29 degrees per
        // day.
        degreesPerDay = 360.0 / cycleDays;

        for (int day = 0; cycleDays > day; day++) {
            // With no period days set every day is drawn grey as type 0 and degreesPerDay still
            // spaces them evenly.
            if (periodDays == 0) {
                dayColors.add("#D8D8D8");
                dayTypes.add(0);
                continue;
            }
            // The period test comes first, so period days that reach past safeEnd - 5 still win
            // over the later types.
            if (day < periodDays) {
                dayColors.add("#FE5485");
                dayTypes.add(1);
            } else if (day < safeEnd - 5) {
                dayColors.add("#7EC6FD");
                dayTypes.add(2);
            } else if (day == safeEnd) {
                dayColors.add("#F6AEAE");
                dayTypes.add(3);
            } else if (day >= safeEnd - 5 && day < safeEnd + 5) {
                dayColors.add("#DAAEF6");
                dayTypes.add(4);
            } else {
                dayColors.add("#7EC6FD");
                dayTypes.add(2);
            }
        }
    }

    public void setDayData(int period, int followingDays, int currentDay) {
        this.periodDays = period;
        this.followingDays = followingDays;
        this.currentDay = currentDay;
        // postInvalidate schedules a redraw and can be called from a non-UI thread.
        postInvalidate();
    }

    /**
     * Only stores the texts; they show on the next draw, and an empty subValue hides the badge and
     * shifts the title block down.
     */
    public void setTitleText(String header, String value, String subValue) {
        this.headerText = header;
        this.valueText = value;
        this.subText = subValue;
    }


    public int dpToPx(float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 20dp at density 2.75 is
        // 55.5 and becomes 55.
        return (int) (dp * scale + 0.5f);
    }

    public int spToPx(float sp) {
        // scaledDensity includes the user's font size setting, so text grows with it while
        // dp-based geometry does not.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + 0.5f);
    }
}
