// Stand-in for NetEase Yidun's one-tap carrier login SDK (com.netease.nis.quicklogin), which no
// registry here serves. A sign-in service: plain stand-in written from this app's calls.
package com.netease.nis.quicklogin.listener;

import android.app.Activity;

/** The authorization page's lifecycle, handed to the app. */
public interface ActivityLifecycleCallbacks {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
