/*
 * Handles a tap on a result item image: a null or empty stored login token starts the phone login
 * flow, otherwise it opens the item's web page and reports a visit for the item id.
 */
package cn.calnolor.move.view

import android.widget.ImageView
import cn.calnolor.move.bean.MainFourBean
import cn.calnolor.move.net.NetTool
import cn.calnolor.move.tool.GetPhoneTool
import cn.calnolor.move.tool.SPUtils
import org.jetbrains.anko.startActivity

class ResultItemClickHandler(private val renderer: ResultItemRenderer, private val item: MainFourBean.DataBean) : Function1<ImageView,Unit> {

    override fun invoke(view: ImageView) {
        //登录Token
        val token = SPUtils.getData("token","")
        if (token.isNullOrEmpty()){
            //调登录
            GetPhoneTool().initPhonePager(renderer.resultActivity)

        }else{
            //正常的点击流程
            //获取用户手机号
            val phone = SPUtils.getData("phone","")
            // The page URL is h5_url with phone and token appended as query parameters;
            // getActivity() must return non-null here or the !! throws.
            renderer.resultActivity.getActivity()!!.startActivity<Web3Activity>(Web3Activity.urlKey to (item.h5_url+"?phone=$phone&token=$token"))
            NetTool.postUv(item.id)
        }

    }
}
