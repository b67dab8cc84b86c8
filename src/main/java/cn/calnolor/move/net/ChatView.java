/*
 * Shows a small floating panel through the activity's window manager that the user can drag and
 * that snaps to the nearer left or right screen edge when released. The constructor inflates the
 * layout, sizes the window, adds it at the right edge, vertically centred, and then hides it, so
 * show must be called before it appears. onTouchEvent records where the finger pressed, moves the
 * window once the drag passes a threshold, and on release calls autoView to snap. Every move
 * writes wmParams and passes it to updateViewLayout.
 */
package cn.calnolor.move.net;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.calnolor.move.R;
import cn.calnolor.move.tool.SPUtils;

public class ChatView extends RelativeLayout {

    /**
     * These values are passed to updateViewPosition(int).
     */
    private final static int LEFT   = 0;  // 左移
    private final static int RIGHT  = 1;  // 右移
    private final static int TOP    = 3;  // 上移
    private final static int BUTTOM = 4;  // 下移

    private       float         x;            // 当前手指位置在屏幕上的横坐标点
    private       float         y;            // 当前手指位置在屏幕上的纵坐标点
    private       float         mTouchStartX; // 手指按下时在当前控件上的横坐标点
    private       float         mTouchStartY; // 手指按下时在当前控件上的纵坐标点
    private       WindowManager wm;
    private       WindowManager.LayoutParams wmParams;

    private
    boolean       isScroll; // 用于判断用户是否主动操作移动了控件
    private
    int           screenWidth;
    private
    int           screenHeight;

    /**
     * Holds dp2px(90), the panel width in pixels; it also serves as the right-edge offset when
     * snapping and, divided by 3, as the drag threshold.
     */
    private int dpi;
    private Activity mac;

    public ChatView(Activity context) {
        super(context);

        // Must be set before the first dp2px call below, because dp2px reads resources through
        // mac.
        mac = context;
        LayoutInflater.from(context).inflate(R.layout.layout_char_view,this);
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        dpi = dp2px(90);

        // Screen size is read only here, so later snaps and the drag offset keep using these
        // values.
        screenWidth  = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The panel never takes key focus, so key events keep going to the window beneath it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        wmParams.width = dp2px(90);
        wmParams.height = dp2px(110);

        // At density 3 dpi is 270, so on a 1080 by 1920 screen the panel starts at x 810 and y
        // (1920 - 270) / 2 = 825.
        wmParams.y = (screenHeight - dpi) >> 1;
        wmParams.x = screenWidth - dpi;
        wm.addView(this, wmParams);

        hide();
    }

    /**
     * 贴边,靠向较近的一侧
     */
    private void autoView(){
        int[] locations = new int[2];
        getLocationOnScreen(locations);
        // Comparing the left edge with half the screen minus half the view amounts to comparing
        // the two centres; on a 1080 screen with a 270 view the threshold is 405. The second test
        // is the exact complement, so one snap always happens.
        if(locations[0] < (screenWidth/2 - (this.getWidth()/2))){
            updateViewPosition(LEFT);
        } else if(locations[0] >= (screenWidth/2 - (this.getWidth()/2))){
            updateViewPosition(RIGHT);
        }
    }

    private void updateViewPosition(int flag){
        switch (flag) {
            case LEFT:
                wmParams.x = 0;
                break;
            case RIGHT:
                // Uses dpi rather than the measured width, so the panel is flush with the edge
                // only while it stays dp2px(90) wide.
                wmParams.x = screenWidth - dpi;
                break;
            case TOP:
                wmParams.y = 0;
                break;
            case BUTTOM:
                wmParams.y = screenHeight - dpi;
                break;
            default:
                break;
        }
        wm.updateViewLayout(this, wmParams);
    }

    /**
     * 取消控件
     */
    public void destory() {
        hide();
        wm.removeViewImmediate(this);
    }

    public int dp2px(int dp) {
        Resources r = mac.getResources();
        // Adding 0.5 before truncating rounds to the nearest pixel: 90 dp at density 2.75 gives
        // 247.5 + 0.5, stored as 248.
        float px = dp * r.getDisplayMetrics().density + 0.5f;
        return (int)px;
    }

    /**
     * 获取控件高度,由dpi确定
     * @param dpi
     * @return
     */
    private int dpi(int dpi){
        // For example, 200 falls through to the 240 branch and returns 72; anything above 320
        // returns 108.
        if(dpi <= 120){
            return 36;
        } else if(dpi <= 160){
            return 48;
        } else if(dpi <= 240){
            return 72;
        } else if(dpi <= 320){
            return 96;
        } else {
            return 108;
        }
    }

    /**
     * 隐藏当前控件
     */
    public void hide(){
        this.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        x = event.getRawX();
        y = event.getRawY();

        // Raw coordinates are measured on the screen while getX and getY are measured inside this
        // view; updateViewPosition() subtracts the second from the first to get the window corner.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 捕获手指触摸按下动作
                // 获取相对View的坐标，即以此View左上角为原点
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:    // 捕获手指触摸移动动作
                // Until a drag starts, the finger must move more than dpi / 3 pixels from the
                // press point on either axis (90 pixels when dpi is 270); after that, every move
                // follows the finger.
                if(isScroll){
                    updateViewPosition();
                    isScroll = true;
                } else if(Math.abs(mTouchStartX - event.getX())>dpi/3 ||
                        Math.abs(mTouchStartY - event.getY())>dpi/3){
                    updateViewPosition();
                    isScroll = true;
                }
                break;
            case MotionEvent.ACTION_UP:   // 捕获手指触摸离开动作
                if(isScroll){  // 假如用户移动过当前控件则自动贴边
                    autoView();
                }
                // The next gesture must pass the threshold again before it moves the panel.
                isScroll = false;
                mTouchStartX = mTouchStartY = 0;
                break;
        }
        // Later MOVE and UP events reach this method only if DOWN returned true here, which the
        // default handling does only for a clickable view.
        return super.onTouchEvent(event);
    }

    /**
     * 显示当前控件
     */
    public void show() {
        if(isShown())
            return;
        this.setVisibility(VISIBLE);
    }

    /**
     * 随手侧滑
     */
    private void updateViewPosition(){
        // Keeps the finger at the same spot inside the panel; y is raised by a further
        // screenHeight / 25, which is 76 pixels on a 1920-pixel screen.
        wmParams.x = (int) (x  - mTouchStartX);
        SPUtils.Companion.logE("x=="+x+"---mTouchStartX===="+mTouchStartX+"---wmParams.x===="+wmParams.x,"123");
        wmParams.y = (int) (y  - mTouchStartY - screenHeight/25);
        wm.updateViewLayout(this, wmParams);
    }

}
