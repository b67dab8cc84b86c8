package cn.calnolor.move.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, in the order they were created, so all of them can be closed at once.
 */
public class ActiivtyStack {

    private static ActiivtyStack instance;

    private final List<Activity> activities = new ArrayList<>();

    /**
     * Synchronized so two first calls on different threads build only one stack.
     */
    public static synchronized ActiivtyStack getScreenManager() {
        if (instance == null) {
            instance = new ActiivtyStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open screen, newest first. */
    public void clearAllActivity() {
        // Works on a copy and clears first, so popActivity calls made while screens finish never
        // change the list being walked.
        List<Activity> open = new ArrayList<>(activities);
        activities.clear();
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity activity = open.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
