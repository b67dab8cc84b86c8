/*
 * Lets the user pick a login route (WeChat, the GetPhoneTool pages or phone entry), each allowed
 * only while the agreement checkbox is selected. The checkbox state lives in iv_check_all's
 * selected flag, which its own click toggles. A finished login is reported back through MyApp's
 * counter: the phone code screen sets it to 1, and onResume here resets it and closes this screen.
 */
package cn.calnolor.move.view

import cn.calnolor.move.R
import cn.calnolor.move.app.MyApp
import cn.calnolor.move.base.BaseActivity
import cn.calnolor.move.tool.GetPhoneTool
import cn.calnolor.move.tool.SPUtils
import cn.calnolor.move.tool.clickWithTrigger
import cn.calnolor.move.tool.setSpannableString
import cn.calnolor.move.wxapi.WXEntryActivity
import kotlinx.android.synthetic.main.ac_login_all.*
import org.jetbrains.anko.internals.AnkoInternals

//登录页面
class LoginAllActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.ac_login_all

    override fun initData() {
        super.initData()
        // A login made while no chooser was open left the flag set; it is not this chooser's.
        MyApp.instance.setCounter(0)

        // Every login button checks the same selected flag first; while it is unselected, the
        // button only shows the agreement toast.
        tv_wx.clickWithTrigger {
            //wx
            if(iv_check_all.isSelected){
                startWxLogin()
            }else{
                SPUtils.toastShort("请先阅读并同意相关协议")
            }
        }

        GetPhoneTool().initWY(this)

        tv_wangyi.clickWithTrigger {
            //网易

            if(iv_check_all.isSelected){
                GetPhoneTool().initPhonePager2(this)
            }else{
                SPUtils.toastShort("请先阅读并同意相关协议")
            }

        }

        tv_phone.clickWithTrigger {
            if(iv_check_all.isSelected){
                GetPhoneTool().initPhonePager3(this)
            }else{
                SPUtils.toastShort("请先阅读并同意相关协议")
            }
        }

        // Toggles the selected flag that all three login buttons test.
        iv_check_all.clickWithTrigger {
            iv_check_all.setSelected(!iv_check_all.isSelected())
        }

        // Both links are appended to tv_check; each opens Web2Activity with a URL read from SPUtils
        // under its own key and the top bar hidden.
        tv_check.setSpannableString(
            "《用户注册协议》",
            "#908BE8"
        ) {
            AnkoInternals.internalStartActivity(
                this,
                Web2Activity::class.java,
                arrayOf(
                    Web2Activity.urlKey to SPUtils.getData("user_agreement", "", "key"),
                    Web2Activity.isHideKey to true
                )
            )

        }
        tv_check.setSpannableString(
            "及《隐私政策》",
            "#908BE8"
        ) {
            AnkoInternals.internalStartActivity(
                this,
                Web2Activity::class.java,
                arrayOf(
                    Web2Activity.urlKey to SPUtils.getData("privacy_agreement", "", "key"),
                    Web2Activity.isHideKey to true
                )
            )
        }

    }

    //微信登录
    fun startWxLogin(){
        // Opens WXEntryActivity with no extras; this screen learns of a login result through
        // MyApp's counter, checked in onResume.
        AnkoInternals.internalStartActivity(
            this,
            WXEntryActivity::class.java,
            arrayOf()
        )
    }


    /**
     * Runs when returning from any login screen; a nonzero counter, such as the 1 set by
     * LoginPhone2Activity after a successful code login, is reset to 0 before finishing so the
     * next chooser does not close at once.
     */
    override fun onResume() {
        super.onResume()
        //不为0时表示已登录成功 重置后finish
        if(MyApp.instance.getCounter()!=0){
            MyApp.instance.setCounter(0)
            finish()
        }
    }

}
