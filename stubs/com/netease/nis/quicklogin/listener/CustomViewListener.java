// Stand-in for NetEase Yidun's one-tap carrier login SDK (com.netease.nis.quicklogin), which no
// registry here serves. A sign-in service: plain stand-in written from this app's calls.
package com.netease.nis.quicklogin.listener;

import android.content.Context;
import android.view.View;

/** Click on a view the app added to the authorization page with UnifyUiConfig.Builder.addCustomView. */
public interface CustomViewListener {

    void onClick(Context context, View view);
}
