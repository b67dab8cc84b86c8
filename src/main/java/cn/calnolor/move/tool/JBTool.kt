/*
 * Reports a collect event to the server: postCollectJb sends type and sourceType, the latter as a
 * decimal string. A successful ShanYanLoginBean reply is ignored, and only the error message is
 * logged through SPUtils.logE.
 */
package cn.calnolor.move.tool

import cn.calnolor.move.bean.ShanYanLoginBean
import cn.calnolor.move.net.RetrofitUtil

import io.reactivex.rxjava3.schedulers.Schedulers

import cn.calnolor.move.net.NetworkObserver

/*
* 上传，获取接口功能类
* */

object JBTool {
    fun postCollectJb( type:String,sourceType:Int){
        val lianjieUpdate = RetrofitUtil.retrofitService.postCollectJb(type,sourceType.toString())
        // Subscription and observation both use the same scheduler, Schedulers.io().
        lianjieUpdate.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(
            NetworkObserver({ t: ShanYanLoginBean ->

            }, {
                error: String ->
                SPUtils.logE(error)
            }))
    }
}
