// Stand-in for NetEase Yidun's one-tap carrier login SDK (com.netease.nis.quicklogin), which no
// registry here serves. A sign-in service: plain stand-in written from this app's calls.
package com.netease.nis.quicklogin.listener;

import android.widget.Button;
import android.widget.TextView;

/** Asked when the login button is pressed with the privacy box unticked; true = the app handled it. */
public abstract class LoginListener {

    public boolean onDisagreePrivacy(TextView privacyText, Button loginButton) {
        return false;
    }
}
