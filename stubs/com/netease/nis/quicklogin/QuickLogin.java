// Stand-in for NetEase Yidun's one-tap carrier login SDK (com.netease.nis.quicklogin), which no
// registry here serves. A sign-in service: plain stand-in written from this app's calls.
// Setting: system property stub.quicklogin.phone = this phone's number as the carrier knows it.
// Unset, there is no number: prefetch and onePass report an error (the app then offers phone login).
// Set, prefetch gives the masked number and onePass opens the authorization page; its login button
// hands back a token and carrier access code from backend.Carrier, which the back-end stand-in
// resolves to that number.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

public class QuickLogin {

    public static final String PHONE_PROPERTY = "stub.quicklogin.phone";

    static QuickLogin instance;

    private Context context;
    private boolean debugMode;
    UnifyUiConfig uiConfig;
    boolean privacyState;
    String phone;
    QuickLoginTokenListener tokenListener;
    QuickLoginAuthActivity page;

    /**
     * businessId is ignored in this stub, unlike the real SDK, which identifies the app's Yidun
     * business by it.
     */
    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null) instance = new QuickLogin();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * A fixed text in this stub, where the real SDK reports its own version.
     */
    public String getSdkVersion() {
        return "stand-in";
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        uiConfig = config;
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        String ydToken = UUID.randomUUID().toString();
        String number = carrierNumber();
        log("prefetch: " + number);
        if (number == null) listener.onGetMobileNumberError(ydToken, "carrier gives no number for this phone");
        else listener.onGetMobileNumberSuccess(ydToken, mask(number));
    }

    public void onePass(QuickLoginTokenListener listener) {
        phone = carrierNumber();
        log("onePass: " + phone);
        if (phone == null) {
            listener.onGetTokenError(UUID.randomUUID().toString(), "carrier gives no number for this phone");
            return;
        }
        tokenListener = listener;
        privacyState = uiConfig != null && uiConfig.privacyState;
        context.startActivity(new Intent(context, QuickLoginAuthActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Ticks or unticks the privacy box of the open authorization page. */
    public void setPrivacyState(boolean checked) {
        privacyState = checked;
        if (page != null) page.showPrivacyState();
    }

    /** Closes the authorization page. */
    public void quitActivity() {
        if (page != null) page.finish();
    }

    /** Login button with the box ticked: the carrier confirms the number and gives token and access code. */
    void requestToken() {
        String[] tokenAndCode;
        try {
            tokenAndCode = backend.Carrier.issue(phone);
        } catch (RuntimeException e) {
            tokenListener.onGetTokenError(UUID.randomUUID().toString(), String.valueOf(e.getMessage()));
            return;
        }
        tokenListener.onGetTokenSuccess(tokenAndCode[0], tokenAndCode[1]);
    }

    static String mask(String number) {
        if (number.length() < 7) return number;
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    private static String carrierNumber() {
        String number = System.getProperty(PHONE_PROPERTY);
        return number == null || number.trim().isEmpty() ? null : number.trim();
    }

    private void log(String message) {
        if (debugMode) Log.d("QuickLogin", message);
    }
}
