package unnamed

import cn.calnolor.move.bean.Bean
import cn.calnolor.move.bean.CsjSwitchBean
import cn.calnolor.move.bean.DailyBean
import cn.calnolor.move.bean.H5AllBean
import cn.calnolor.move.bean.MainFourBean
import cn.calnolor.move.bean.PhoneCodeBean
import cn.calnolor.move.bean.ProductBean
import cn.calnolor.move.bean.ShanYanLoginBean
import cn.calnolor.move.bean.TxBindBean
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app's back-end (Constant.base_url). Calls marked "login" need the token that RetrofitUtil
 * sends in the Authorization header; without a valid one the reply is HTTP 401.
 */
interface LoginApiService {

    //广告开关
    @GET("api/csj_switch")
    fun getCsjSwitch(
        @Query("package_name") packageName: String,
        @Query("version") version: String,
        @Query("channel") channel: String
    ): Observable<CsjSwitchBean>

    //协议、客服、提现协议页面地址
    @GET("api/h5_all")
    fun getH5All(
        @Query("package_name") packageName: String,
        @Query("channel") channel: String,
        @Query("version") version: String
    ): Observable<H5AllBean>

    //福利活动 type 1: 福利页面 2: 首页卡片
    @GET("api/welfare")
    fun getMainFour(
        @Query("package_name") packageName: String,
        @Query("channel") channel: String,
        @Query("type") type: String,
        @Query("version") version: String
    ): Observable<MainFourBean>

    //推荐商品
    @GET("api/products")
    fun getProductList(
        @Query("package_name") packageName: String,
        @Query("channel") channel: String,
        @Query("version") version: String
    ): Observable<ProductBean>

    //获取验证码
    @FormUrlEncoded
    @POST("api/sms/send")
    fun sendCode(@Field("phone") phone: String, @Field("unionid") unionid: String): Observable<PhoneCodeBean>

    //验证码登录
    @FormUrlEncoded
    @POST("api/login/code")
    fun codeLogin(
        @Field("verification_key") verificationKey: String,
        @Field("code") code: String,
        @Field("phone") phone: String,
        @Field("unionid") unionid: String,
        @Field("package_name") packageName: String,
        @Field("channel_code") channel: String
    ): Observable<ShanYanLoginBean>

    //一键登录
    @FormUrlEncoded
    @POST("api/login/one_click")
    fun oneClickLogin(
        @Field("token") token: String,
        @Field("access_token") accessToken: String,
        @Field("business_id") businessId: String,
        @Field("package_name") packageName: String,
        @Field("channel_code") channel: String
    ): Observable<ShanYanLoginBean>

    //微信登录
    @FormUrlEncoded
    @POST("api/login/wechat")
    fun wxLogin(@Field("code") code: String): Observable<ShanYanLoginBean>

    //今日是否签到（login）
    @GET("api/daily/sign")
    fun dailySign(): Observable<DailyBean>

    //福利活动UV
    @FormUrlEncoded
    @POST("api/uv")
    fun postUv(@Field("id") id: String): Observable<Bean>

    //商品统计
    @FormUrlEncoded
    @POST("api/statistics")
    fun postStatistics(@Field("type") type: String, @Field("id") id: String): Observable<Bean>

    //支付宝绑定 type edit: 绑定 view: 查询（login）
    @FormUrlEncoded
    @POST("api/tx_bind")
    fun txBind(
        @Field("name") name: String,
        @Field("account") account: String,
        @Field("type") type: String
    ): Observable<TxBindBean>

    //领金币（login）
    @FormUrlEncoded
    @POST("api/jb/collect")
    fun postCollectJb(@Field("type") type: String, @Field("source_type") sourceType: String): Observable<ShanYanLoginBean>

    //注销账号（login）
    @POST("api/user/cancel")
    fun cancelAccount(): Observable<Bean>
}
