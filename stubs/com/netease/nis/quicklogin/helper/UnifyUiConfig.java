// Stand-in for NetEase Yidun's one-tap carrier login SDK (com.netease.nis.quicklogin), which no
// registry here serves. A sign-in service: plain stand-in written from this app's calls.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.nis.quicklogin.listener.ActivityLifecycleCallbacks;
import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.listener.CustomViewListener;
import com.netease.nis.quicklogin.listener.LoginListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Look and listeners of the authorization page. The public fields are read by the stand-in's page
 * (QuickLoginAuthActivity); sizes are sp, offsets and widths dp, 0 = not set.
 */
public class UnifyUiConfig {

    public String backgroundImage;
    public int sloganSize, sloganColor = Color.GRAY, sloganTopYOffset;
    public int maskNumberColor = Color.BLACK, maskNumberSize, maskNumberTopYOffset;
    public Typeface maskNumberTypeface;
    public String loginBtnText = "本机号码一键登录", loginBtnBackgroundRes;
    public int loginBtnTextColor = Color.WHITE, loginBtnWidth, loginBtnHeight, loginBtnTextSize, loginBtnTopYOffset;
    public boolean privacyState, hidePrivacySmh;
    public String privacyTextStart = "", protocolText = "", protocol2Text = "", privacyTextEnd = "";
    public int privacyTextColor = Color.GRAY, privacyProtocolColor = Color.BLUE, privacySize;
    public int privacyBottomYOffset, privacyMarginLeft, privacyMarginRight, privacyTextMarginLeft;
    public int privacyCheckBoxWidth, privacyCheckBoxHeight;
    public Drawable checkedImageDrawable, unCheckedImageDrawable;
    public final List<View> customViews = new ArrayList<>();
    public final List<CustomViewListener> customViewListeners = new ArrayList<>();
    public ClickEventListener clickEventListener;
    public ActivityLifecycleCallbacks activityLifecycleCallbacks;
    public LoginListener loginListener;

    public static class Builder {
        private final UnifyUiConfig config = new UnifyUiConfig();

        // Status bar, protocol links and the carrier protocol page are not shown by the stand-in's
        // page: these settings are accepted and left unused.
        public Builder setStatusBarColor(int colorRes) { return this; }
        public Builder setStatusBarDarkColor(boolean dark) { return this; }
        public Builder setProtocolLink(String url) { return this; }
        public Builder setProtocol2Link(String url) { return this; }
        public Builder setProtocolPageNavTitle(String mobile, String unicom, String telecom) { return this; }
        public Builder setProtocolPageNavColor(int color) { return this; }

        public Builder setBackgroundImage(String drawableName) { config.backgroundImage = drawableName; return this; }
        public Builder setSloganSize(int sp) { config.sloganSize = sp; return this; }
        public Builder setSloganColor(int color) { config.sloganColor = color; return this; }
        public Builder setSloganTopYOffset(int dp) { config.sloganTopYOffset = dp; return this; }
        public Builder setMaskNumberColor(int color) { config.maskNumberColor = color; return this; }
        public Builder setMaskNumberSize(int sp) { config.maskNumberSize = sp; return this; }
        public Builder setMaskNumberTypeface(Typeface typeface) { config.maskNumberTypeface = typeface; return this; }
        public Builder setMaskNumberTopYOffset(int dp) { config.maskNumberTopYOffset = dp; return this; }
        public Builder setLoginBtnText(String text) { config.loginBtnText = text; return this; }
        public Builder setLoginBtnTextColor(int color) { config.loginBtnTextColor = color; return this; }
        public Builder setLoginBtnBackgroundRes(String drawableName) { config.loginBtnBackgroundRes = drawableName; return this; }
        public Builder setLoginBtnWidth(int dp) { config.loginBtnWidth = dp; return this; }
        public Builder setLoginBtnHeight(int dp) { config.loginBtnHeight = dp; return this; }
        public Builder setLoginBtnTextSize(int sp) { config.loginBtnTextSize = sp; return this; }
        public Builder setLoginBtnTopYOffset(int dp) { config.loginBtnTopYOffset = dp; return this; }
        public Builder setClickEventListener(ClickEventListener listener) { config.clickEventListener = listener; return this; }
        public Builder setPrivacyState(boolean checked) { config.privacyState = checked; return this; }
        public Builder setPrivacyTextStart(String text) { config.privacyTextStart = text; return this; }
        public Builder setProtocolText(String text) { config.protocolText = text; return this; }
        public Builder setProtocol2Text(String text) { config.protocol2Text = text; return this; }
        public Builder setPrivacyTextEnd(String text) { config.privacyTextEnd = text; return this; }
        public Builder setPrivacyTextColor(int color) { config.privacyTextColor = color; return this; }
        public Builder setPrivacyProtocolColor(int color) { config.privacyProtocolColor = color; return this; }
        public Builder setPrivacySize(int sp) { config.privacySize = sp; return this; }
        public Builder setPrivacyBottomYOffset(int dp) { config.privacyBottomYOffset = dp; return this; }
        public Builder setPrivacyMarginLeft(int dp) { config.privacyMarginLeft = dp; return this; }
        public Builder setPrivacyMarginRight(int dp) { config.privacyMarginRight = dp; return this; }
        public Builder setPrivacyTextMarginLeft(int dp) { config.privacyTextMarginLeft = dp; return this; }
        public Builder setPrivacyCheckBoxWidth(int dp) { config.privacyCheckBoxWidth = dp; return this; }
        public Builder setPrivacyCheckBoxHeight(int dp) { config.privacyCheckBoxHeight = dp; return this; }
        /** true hides the 《》 marks around the carrier's own protocol name. */
        public Builder setHidePrivacySmh(boolean hide) { config.hidePrivacySmh = hide; return this; }
        public Builder setCheckedImageDrawable(Drawable drawable) { config.checkedImageDrawable = drawable; return this; }
        public Builder setUnCheckedImageDrawable(Drawable drawable) { config.unCheckedImageDrawable = drawable; return this; }
        public Builder setActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) { config.activityLifecycleCallbacks = callbacks; return this; }
        public Builder setLoginListener(LoginListener listener) { config.loginListener = listener; return this; }

        /** Adds a view to the page body with its own layout params; viewId and positionType are not used by the stand-in. */
        public Builder addCustomView(View view, String viewId, int positionType, CustomViewListener listener) {
            config.customViews.add(view);
            config.customViewListeners.add(listener);
            return this;
        }

        public UnifyUiConfig build(Context context) {
            return config;
        }
    }
}
