/*
 * Keeps one process-wide holder for a splash ad, its view, a decor view and a flag saying whether
 * the click-eye effect is supported, and it animates a splash view into a small corner window.
 * setSplashInfo stores the references and clearSplashStaticData drops them;
 * startSplashClickEyeAnimation uses only the views passed to it. The animation moves the splash
 * into decorView at its current screen position. Over 300 ms it scales and slides the splash to
 * the bottom-right corner. If a separate container is given, it then moves the splash there at the
 * small size.
 */
package cn.calnolor.move.tool.csj;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * Holds the splash ad shown at start for the "click eye" (点睛) effect: once the splash ends, its
 * view shrinks into a small window in the bottom-right corner of the screen.
 */
public class SplashClickEyeManager {

    public interface AnimationCallBack {
        void animationStart(int animationTime);

        void animationEnd();
    }

    private static final int ANIMATION_TIME = 300;
    /** The small window's width as a share of the screen width, and its margin in px. */
    private static final float WINDOW_SCALE = 0.3f;
    private static final int WINDOW_MARGIN = 32;

    /**
     * Lives as long as the process, so the views held below stay referenced until
     * clearSplashStaticData runs.
     */
    private static SplashClickEyeManager mInstance;

    private TTSplashAd mSplashAd;
    private View mSplashView;
    private View mDecorView;
    private boolean mIsSupportSplashClickEye = false;

    public static SplashClickEyeManager getInstance() {
        if (mInstance == null) {
            mInstance = new SplashClickEyeManager();
        }
        return mInstance;
    }

    public void setSplashInfo(TTSplashAd splashAd, View splashView, View decorView) {
        mSplashAd = splashAd;
        mSplashView = splashView;
        mDecorView = decorView;
    }

    public void setSupportSplashClickEye(boolean isSupport) {
        mIsSupportSplashClickEye = isSupport;
    }

    public boolean isSupportSplashClickEye() {
        return mIsSupportSplashClickEye;
    }

    public void clearSplashStaticData() {
        mSplashAd = null;
        mSplashView = null;
        mDecorView = null;
    }

    /**
     * Moves the splash view over decorView where it stands, shrinks it into the bottom-right
     * corner, and at the end places it, small, in splashViewContainer.
     */
    public void startSplashClickEyeAnimation(View splash, ViewGroup decorView, ViewGroup splashViewContainer,
                                             AnimationCallBack callBack) {
        // A view that is not yet laid out has zero size, and the height calculation below divides
        // by the width.
        if (splash == null || decorView == null || splash.getWidth() == 0 || splash.getHeight() == 0) {
            return;
        }
        int[] from = new int[2];
        int[] decorPos = new int[2];
        splash.getLocationOnScreen(from);
        decorView.getLocationOnScreen(decorPos);
        int width = splash.getWidth();
        int height = splash.getHeight();
        // The target keeps the splash's aspect ratio. For example, a 1080x1920 splash on a
        // 1080-wide decor gives toWidth 324 and toHeight 324 * 1920 / 1080 = 576.
        int toWidth = (int) (decorView.getWidth() * WINDOW_SCALE);
        int toHeight = toWidth * height / width;
        // The corner position is in decorView's coordinates; with the numbers above, toX is 1080 -
        // 32 - 324 = 724.
        float toX = decorView.getWidth() - WINDOW_MARGIN - toWidth;
        float toY = decorView.getHeight() - WINDOW_MARGIN - toHeight;

        if (splash.getParent() instanceof ViewGroup) {
            ((ViewGroup) splash.getParent()).removeView(splash);
        }
        decorView.addView(splash, new FrameLayout.LayoutParams(width, height));
        // With the pivot at the top-left, scaling shrinks toward x/y, so the animated x/y are
        // exactly where the small window's corner lands.
        splash.setPivotX(0);
        splash.setPivotY(0);
        // The difference between the two screen positions keeps the view where it was on screen
        // after it changes parent, so the animation starts without a jump.
        splash.setX(from[0] - decorPos[0]);
        splash.setY(from[1] - decorPos[1]);

        if (callBack != null) {
            callBack.animationStart(ANIMATION_TIME);
        }
        splash.animate()
                .scaleX(toWidth / (float) width)
                .scaleY(toHeight / (float) height)
                .x(toX)
                .y(toY)
                .setDuration(ANIMATION_TIME)
                .withEndAction(() -> {
                    // When the container is null or is decorView itself, the splash stays in
                    // decorView at its scaled and moved state. Otherwise the scale and offset are
                    // reset, and the view takes the real size toWidth x toHeight inside the
                    // container.
                    if (splashViewContainer != null && splashViewContainer != decorView) {
                        decorView.removeView(splash);
                        splash.setScaleX(1);
                        splash.setScaleY(1);
                        splash.setX(0);
                        splash.setY(0);
                        splashViewContainer.addView(splash, new FrameLayout.LayoutParams(toWidth, toHeight));
                    }
                    if (callBack != null) {
                        callBack.animationEnd();
                    }
                })
                .start();
    }
}
