/*
 * Static helpers that read the context's display metrics. The dp/px conversions add 0.5 before
 * truncating, so positive values round to the nearest whole number.
 */
package cn.calnolor.move.tool.csj;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp/px conversion for sizing ads.
 */
public class UIUtils {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidthInPx(Context context) {
        return metrics(context).widthPixels;
    }

    public static float getScreenWidthDp(Context context) {
        // Gives the screen width in dp without rounding: 1080 px at density 2.75 gives about
        // 392.7.
        return metrics(context).widthPixels / metrics(context).density;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * px转换为dp, rounded to the nearest dp like BannerTool.px2dip
     */
    public static int px2dip(Context context, float pxValue) {
        // For example, 100 px at density 3 gives 33.33 + 0.5, truncated to 33 dp.
        return (int) (pxValue / metrics(context).density + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * metrics(context).density + 0.5f);
    }
}
