/*
 * Builds the NetEase quick-login authorization page UI and the dialog shown when the user presses
 * one-click login without ticking the privacy box. getCConfig inflates a custom layout with close,
 * WeChat and phone-login buttons, and each button first closes the SDK page through its
 * QuickLogin. Its lifecycle callbacks toggle MyApp.instance.enable and record the resumed page in
 * a local variable, which the login listener's closure also captures. When privacy is declined,
 * showTip draws on that activity, so the dialog appears only after the page has resumed.
 * Confirming the dialog ticks the SDK's privacy state.
 */
package cn.calnolor.move.tool.wangyi

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.dialog.SimpleCenterDialog
import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.setSpannableString
import cn.calnolor.move.view.LoginPhoneActivity
import cn.calnolor.move.view.Web2Activity
import cn.calnolor.move.wxapi.WXEntryActivity
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.helper.UnifyUiConfig
import com.netease.nis.quicklogin.listener.ActivityLifecycleCallbacks
import com.netease.nis.quicklogin.listener.ClickEventListener
import com.netease.nis.quicklogin.listener.LoginListener
import org.jetbrains.anko.internals.AnkoInternals

object UiConfigs {
    fun getCConfig(activity: Activity, login: QuickLogin?): UnifyUiConfig {
        // Images for the privacy checkbox in its ticked and unticked states, handed to the builder
        // below.
        val checkedDrawable = activity.resources.getDrawable(R.drawable.setting_choice_true)
        val unCheckedDrawable = activity.resources.getDrawable(R.drawable.setting_choice_false)


        //初始化自定义布局view
        val customView: RelativeLayout = LayoutInflater.from(activity).inflate(R.layout.layout_logo_x, null) as RelativeLayout
        // The header spans the full width and takes its height from its content.
        customView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        val close = customView.findViewById<ImageView>(R.id.close)
        val flyWxLoginIv = customView.findViewById<ImageView>(R.id.fl_wx_login_iv)
        val phoneLoginX = customView.findViewById<TextView>(R.id.phone_login_x)
        // Every button listener gets the same nullable QuickLogin so it can close the
        // authorization page before doing its own work.
        phoneLoginX.setOnClickListener(PhoneLoginClickListener(login, activity))
        close.setOnClickListener(QuitLoginClickListener(login))
        flyWxLoginIv.setOnClickListener(WxLoginClickListener(login, activity))

        // Both agreement links are read once, when the config is built. showTip reads them again
        // when they are clicked.
        var  user_agreement= SPUtils.getData("user_agreement", "", "key")
        var  privacy_agreement= SPUtils.getData("privacy_agreement", "", "key")

        // 授权页当前的activity，在onResume中记录
        var currentActivity: Activity? = null

        // The Y offsets stack slogan (300) below the masked number (250) and above the login
        // button (350). setPrivacyState(false) starts the checkbox unticked, so the first press
        // goes through onDisagreePrivacy and showTip.
        return UnifyUiConfig.Builder() //设置状态栏
            .setStatusBarColor(android.R.color.transparent).setStatusBarDarkColor(true) //背景图
            .setBackgroundImage("shanyan_bg")
            //设置mark和标识语
            .setSloganSize(14).setSloganColor(Color.parseColor("#6E6E6E"))
            .setSloganTopYOffset(300)
            .setMaskNumberColor(Color.parseColor("#363636"))
            .setMaskNumberSize(33).setMaskNumberTypeface( Typeface.SERIF).setMaskNumberTopYOffset( 250)
            .setLoginBtnText("本机一键登录").setLoginBtnTextColor(Color.parseColor("#ffffff"))
            .setLoginBtnBackgroundRes("shape_login_btn_3")
            .setLoginBtnWidth(300).setLoginBtnHeight(48).setLoginBtnTextSize(18).setLoginBtnTopYOffset(350)
            .setClickEventListener(EmptyClickEventListener.EMPTY_CLICK_LISTENER)
            .setPrivacyState(false)
            .setPrivacyTextStart("登录注册代表您已同意")

            .setProtocolText("《用户协议》")
            .setProtocolLink(user_agreement)
            .setProtocol2Text("《隐私政策》")
            .setProtocol2Link(privacy_agreement)


            .setPrivacyTextEnd("")
            .setPrivacyTextColor(Color.parseColor("#5D5D5D"))
            .setPrivacyProtocolColor(Color.parseColor("#4F56D9"))
            .setPrivacySize(13)
            .setPrivacyBottomYOffset(170)
            .setPrivacyMarginLeft(28)
            .setPrivacyMarginRight(28)
            .setPrivacyTextMarginLeft(8)
            .setPrivacyCheckBoxWidth(14)
            .setPrivacyCheckBoxHeight(14)
            .setHidePrivacySmh(false)
            .setCheckedImageDrawable(checkedDrawable)
            .setUnCheckedImageDrawable(unCheckedDrawable)
            // 授权二次弹窗web标题颜色
            .setProtocolPageNavTitle("移动服务及隐私协议", "联通服务及隐私协议", "电信服务及隐私协议")
            .setProtocolPageNavColor(Color.parseColor("#FFFFFF"))
            .addCustomView(
                customView,
                "close_btn",
                0, null
            )
            .setActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
                override fun onCreate(activity: Activity?) {

                }
                //activity的onResumeg回调
                override fun onResume(activity: Activity?) {
                    currentActivity = activity
                    // While the authorization page is in front, enable is false. openAuth then
                    // opens LoginPhoneActivity instead of starting the SDK page again.
                    MyApp.instance.enable = false

                }

                override fun onPause(activity: Activity?) {

                }

                override fun onStop(activity: Activity?) {
                }

                override fun onStart(activity: Activity?) {

                }

                override fun onDestroy(activity: Activity?) {
                    // Destroying the page re-enables one-click login for the next openAuth call.
                    MyApp.instance.enable = true

                }
            }).setLoginListener(object : LoginListener() {


                override fun onDisagreePrivacy(textView: TextView?, button: Button?): Boolean {
                    if (textView!=null){
                        // The privacy line's text is passed on. showTip cuts operator names out of
                        // it by position.
                        val ss=textView.text.toString()

                        // This uses the activity captured in onResume, not the one the config was
                        // built with, so the dialog sits on the SDK page.
                        showTip(currentActivity, login, ss)
                    }
                    // Returns true on every call, whether or not a tip was shown.
                    return true
                }

            })
            .build(activity)


    }

    fun showTip(currentActivity: Activity?, login: QuickLogin?, ss: String) {
        // If no authorization page has resumed yet, there is no window to attach the dialog to, so
        // nothing is shown.
        if (currentActivity==null){
            return
        }
        SimpleCenterDialog(currentActivity, R.layout.dialog_pop) { dialog ->
            val tipText = dialog.findViewById<TextView>(R.id.tv_tip)
            val dismiss = dialog.findViewById<TextView>(R.id.dismiss)
            val confirm = dialog.findViewById<TextView>(R.id.confirm)
            // Finds the first "和", which ends the operator agreement name in the SDK text.
            val nameFirst= ss.indexOf("和")

            // Each setSpannableString call appends a coloured span, so the call order below builds
            // the sentence left to right.
            tipText.setSpannableString("登录注册代表您已同意","#5D5D5D")


            // The prefix "登录注册代表您已同意" has 10 characters. Index 10 is therefore the first character
            // after it, and the substring runs up to the "和" found above.
            val first=ss.subSequence(10,nameFirst).toString()
            tipText.setSpannableString(first,"#4F56D9"){
                // The link is chosen by the operator name in that substring. Anything that names
                // neither 移动 nor 联通 falls through to the third link.
                val protocolUrl = if (first.contains("移动")) {
                    "https://wap.cmpassport.com/resources/html/contract.html"
                } else if (first.contains("联通")) {
                    "https://ms.zzx9.cn/html/oauth/protocol2.html"
                } else {

                    "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true"

                }
                // Opens Web2Activity with the chosen URL passed under Web2Activity.urlKey.
                AnkoInternals.internalStartActivity(currentActivity, Web2Activity::class.java, arrayOf(Web2Activity.urlKey to protocolUrl))
            }

            tipText.setSpannableString("和","#5D5D5D")

            //用户协议
            tipText.setSpannableString("《用户协议》","#4F56D9"){
                // The link is read when clicked, so a value stored after the config was built is
                // still used.
                AnkoInternals.internalStartActivity(currentActivity, Web2Activity::class.java, arrayOf(Web2Activity.urlKey to SPUtils.getData("user_agreement", "", "key")))
            }

            tipText.setSpannableString("、《隐私政策》","#4F56D9"){
                AnkoInternals.internalStartActivity(currentActivity, Web2Activity::class.java, arrayOf(Web2Activity.urlKey to SPUtils.getData("privacy_agreement", "", "key")))
            }

            dismiss.clickWithTrigger {
                    dialog.dismiss()
            }
            confirm.clickWithTrigger {
                // Confirm ticks the SDK privacy box. Dismiss leaves it unticked, so the next press
                // shows this dialog again.
                if (login !=null) login?.setPrivacyState(true)
                dialog.dismiss()
            }


        }
            .show()
    }

    /**
     * 一键登录页各种按钮的实现功能
     */
    internal class QuitLoginClickListener(private val login: QuickLogin?) : View.OnClickListener {
        override fun onClick(v: View?) {
           // Closes only the SDK authorization page, and does nothing if no QuickLogin was passed.
           if (login!=null) login?.quitActivity()
        }

    }

    internal class PhoneLoginClickListener(
        private val login: QuickLogin?,
        private val activity: Activity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The SDK page is closed first, so the phone login screen does not open beneath it.
            if (login!=null) login?.quitActivity()
            //"账号登录";
                AnkoInternals.internalStartActivity(activity, LoginPhoneActivity::class.java, arrayOf<Pair<String, Any>>())
        }

    }

    internal class WxLoginClickListener(private val login: QuickLogin?, private val activity: Activity) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            // Closes the SDK page, then hands off to WXEntryActivity for WeChat login.
            if (login!=null) login?.quitActivity()
            //"微信登录"
            AnkoInternals.internalStartActivity(activity, WXEntryActivity::class.java, arrayOf<Pair<String, Any>>())
        }

    }


    internal class EmptyClickEventListener : ClickEventListener {
        companion object {
            /**
             * A single shared instance whose onClick ignores every SDK click event.
             */
            val EMPTY_CLICK_LISTENER = EmptyClickEventListener()
        }

        override fun onClick(type: Int, quickLoginLayoutType: Int) {
        }
    }
}
