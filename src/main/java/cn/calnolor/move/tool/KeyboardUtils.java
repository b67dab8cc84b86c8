/*
 * Static helpers that fetch the input method service from a view's context to hide, show or toggle
 * the soft keyboard, or ask whether it is active; each does nothing, or reports false, when the
 * service is unavailable.
 */
package cn.calnolor.move.tool;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {



    public static void hideKeyboard(View view) {//关闭软键盘
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            // The view's window token ties the request to the window that view is attached to.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isActive(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The no-argument isActive asks about the input method in general, not about this
        // particular view.
        return imm != null ? imm.isActive() : false;
    }

    public static void showKeyboard(View view) {//打开软键盘
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            // Focus is requested first because showSoftInput acts on a view that has focus.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    public static void toggleSoftInput(View view) {//切换软键盘状态
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            // The view is used only to reach the service; the toggle applies to whatever window
            // currently has input.
            imm.toggleSoftInput(0, 0);
        }
    }


}
