// Stand-in for NetEase Yidun's one-tap carrier login SDK (com.netease.nis.quicklogin), which no
// registry here serves. A sign-in service: plain stand-in written from this app's calls.
// The authorization page onePass opens: masked number, login button, privacy box and text, and the
// app's own views, laid out from the UnifyUiConfig. Needs an <activity> entry in the app manifest.
package com.netease.nis.quicklogin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.ClickEventListener;
import com.netease.nis.quicklogin.listener.CustomViewListener;

public class QuickLoginAuthActivity extends Activity {

    /** The stand-in carrier. */
    private static final String OPERATOR = "中国移动";

    private QuickLogin login;
    private UnifyUiConfig config;
    private ImageView privacyBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        login = QuickLogin.instance;
        config = login.uiConfig != null ? login.uiConfig : new UnifyUiConfig.Builder().build(this);
        login.page = this;
        setContentView(buildPage());
        if (config.activityLifecycleCallbacks != null) config.activityLifecycleCallbacks.onCreate(this);
    }

    private View buildPage() {
        RelativeLayout root = new RelativeLayout(this);
        int background = drawable(config.backgroundImage);
        if (background != 0) root.setBackgroundResource(background);
        else root.setBackgroundColor(Color.WHITE);

        TextView number = new TextView(this);
        number.setText(QuickLogin.mask(login.phone));
        number.setTextColor(config.maskNumberColor);
        if (config.maskNumberSize > 0) number.setTextSize(config.maskNumberSize);
        if (config.maskNumberTypeface != null) number.setTypeface(config.maskNumberTypeface);
        root.addView(number, fromTop(config.maskNumberTopYOffset, 0, 0));

        TextView slogan = new TextView(this);
        slogan.setText(OPERATOR + "提供认证服务");
        slogan.setTextColor(config.sloganColor);
        if (config.sloganSize > 0) slogan.setTextSize(config.sloganSize);
        root.addView(slogan, fromTop(config.sloganTopYOffset, 0, 0));

        Button loginButton = new Button(this);
        loginButton.setText(config.loginBtnText);
        loginButton.setTextColor(config.loginBtnTextColor);
        if (config.loginBtnTextSize > 0) loginButton.setTextSize(config.loginBtnTextSize);
        int buttonBackground = drawable(config.loginBtnBackgroundRes);
        if (buttonBackground != 0) loginButton.setBackgroundResource(buttonBackground);
        root.addView(loginButton, fromTop(config.loginBtnTopYOffset, config.loginBtnWidth, config.loginBtnHeight));

        LinearLayout privacy = new LinearLayout(this);
        privacy.setGravity(Gravity.CENTER_VERTICAL);
        privacyBox = new ImageView(this);
        privacy.addView(privacyBox, new LinearLayout.LayoutParams(
                size(config.privacyCheckBoxWidth), size(config.privacyCheckBoxHeight)));
        TextView privacyText = new TextView(this);
        privacyText.setText(privacyText());
        privacyText.setTextColor(config.privacyTextColor);
        if (config.privacySize > 0) privacyText.setTextSize(config.privacySize);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(config.privacyTextMarginLeft);
        privacy.addView(privacyText, textParams);
        RelativeLayout.LayoutParams privacyParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        privacyParams.setMargins(dp(config.privacyMarginLeft), 0, dp(config.privacyMarginRight), dp(config.privacyBottomYOffset));
        root.addView(privacy, privacyParams);
        showPrivacyState();

        privacyBox.setOnClickListener(v -> {
            login.privacyState = !login.privacyState;
            showPrivacyState();
            click(ClickEventListener.PRIVACY_BOX);
        });
        loginButton.setOnClickListener(v -> {
            click(ClickEventListener.LOGIN_BUTTON);
            if (login.privacyState) {
                login.requestToken();
            } else if (config.loginListener == null || !config.loginListener.onDisagreePrivacy(privacyText, loginButton)) {
                Toast.makeText(this, "请先阅读并同意协议", Toast.LENGTH_SHORT).show();
            }
        });

        for (int i = 0; i < config.customViews.size(); i++) {
            View view = config.customViews.get(i);
            CustomViewListener listener = config.customViewListeners.get(i);
            // The same config may open the page again: the view leaves the page it was on before.
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            if (listener != null) view.setOnClickListener(v -> listener.onClick(this, v));
            root.addView(view);
        }
        return root;
    }

    /** Start text, the carrier's protocol, the app's protocols and end text; protocol names in their colour. */
    private CharSequence privacyText() {
        SpannableStringBuilder text = new SpannableStringBuilder(config.privacyTextStart);
        protocol(text, config.hidePrivacySmh ? OPERATOR + "认证服务条款" : "《" + OPERATOR + "认证服务条款》");
        text.append("和");
        protocol(text, config.protocolText);
        if (!config.protocol2Text.isEmpty()) {
            text.append("、");
            protocol(text, config.protocol2Text);
        }
        return text.append(config.privacyTextEnd);
    }

    private void protocol(SpannableStringBuilder text, String name) {
        int start = text.length();
        text.append(name);
        text.setSpan(new ForegroundColorSpan(config.privacyProtocolColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    void showPrivacyState() {
        if (privacyBox == null) return;
        if (login.privacyState) {
            if (config.checkedImageDrawable != null) privacyBox.setImageDrawable(config.checkedImageDrawable);
            else privacyBox.setImageResource(android.R.drawable.checkbox_on_background);
        } else {
            if (config.unCheckedImageDrawable != null) privacyBox.setImageDrawable(config.unCheckedImageDrawable);
            else privacyBox.setImageResource(android.R.drawable.checkbox_off_background);
        }
    }

    private void click(int type) {
        if (config.clickEventListener != null) config.clickEventListener.onClick(type, login.privacyState ? 1 : 0);
    }

    private RelativeLayout.LayoutParams fromTop(int topDp, int widthDp, int heightDp) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size(widthDp), size(heightDp));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = dp(topDp);
        return params;
    }

    private int drawable(String name) {
        return name == null ? 0 : getResources().getIdentifier(name, "drawable", getPackageName());
    }

    private int size(int dp) {
        return dp > 0 ? dp(dp) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        login.tokenListener.onCancelGetToken();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (config.activityLifecycleCallbacks != null) config.activityLifecycleCallbacks.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (config.activityLifecycleCallbacks != null) config.activityLifecycleCallbacks.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (config.activityLifecycleCallbacks != null) config.activityLifecycleCallbacks.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (config.activityLifecycleCallbacks != null) config.activityLifecycleCallbacks.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (login.page == this) login.page = null;
        if (config.activityLifecycleCallbacks != null) config.activityLifecycleCallbacks.onDestroy(this);
    }
}
