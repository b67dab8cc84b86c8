// Stand-in for NetEase Yidun's one-tap carrier login SDK (com.netease.nis.quicklogin), which no
// registry here serves. A sign-in service: plain stand-in written from this app's calls.
package com.netease.nis.quicklogin.listener;

/** Clicks on the authorization page: type PRIVACY_BOX or LOGIN_BUTTON, code 1 if the box is ticked after the click, else 0. */
public interface ClickEventListener {

    int PRIVACY_BOX = 1;
    int LOGIN_BUTTON = 2;

    void onClick(int type, int code);
}
