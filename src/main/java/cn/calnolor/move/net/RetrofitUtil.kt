/*
 * Builds Retrofit services that share one setup: an OkHttp client with no proxy and an interceptor
 * adding an Authorization header, scalar and Gson converters, and an RxJava 3 call adapter. The
 * companion's init builds retrofitService for Constant.base_url when the companion is first used.
 * getRequestBody turns a map into a form body, and getToken supplies the URL-encoded stored token
 * that the header uses.
 */
package cn.calnolor.move.net

import android.text.TextUtils
import cn.calnolor.move.tool.SPUtils
import java.net.Proxy
import java.net.URLEncoder
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.Retrofit
import unnamed.LoginApiService

class RetrofitUtil {
    companion object {
        var retrofitService: LoginApiService

        init {
            retrofitService = getService(Constant.base_url, LoginApiService::class.java)
        }

        /**
         * Each call builds a new Retrofit and OkHttp client, so each service gets the token stored
         * at that moment.
         */
        fun <T> getService(url: String, service: Class<T>): T {

            return create(url).create(service)
        }

        private fun okHttpClient(): OkHttpClient {
            // The token is read once, here, so every request through this client sends the value
            // stored when the client was built; a later stored token needs a new client.
            var token = getToken()

            //添加拦截器
            val interceptor = object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request: Request = chain.request()
                        .newBuilder()
                        .addHeader("Authorization", token)
                        .build()
                    return chain.proceed(request)
                }

            }
            // Proxy.NO_PROXY makes the client connect directly, ignoring any system proxy setting.
            return OkHttpClient.Builder().proxy(Proxy.NO_PROXY).addInterceptor(interceptor).build()
        }

        fun create(url: String): Retrofit {
            return Retrofit.Builder().baseUrl(url)
                .client(okHttpClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
        }

        //获取post请求body
        fun getRequestBody(map: Map<String?, String?>): RequestBody {
            val builder: FormBody.Builder = FormBody.Builder()
            // Keys that are null or empty are skipped, and a null or empty value is sent as an
            // empty string; for example {"a": null, "": "x"} yields only a= in the body.
            for (key in map.keys) {
                if (!TextUtils.isEmpty(key)) {
                    try {
                        val value: String? = map[key]
                        if (TextUtils.isEmpty(value)) {
                            builder.add(key!!, "")
                        } else {
                            builder.add(key!!, value!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return builder.build()
        }


        //获取token
        fun getToken(): String {
            var token: String
            token = SPUtils.getData("token", "")
            try {
                token = String(token.toByteArray(Charsets.UTF_8), Charsets.UTF_8)
                // URLEncoder form-encodes the token (a space becomes + and = becomes %3D) before
                // it goes into the header; if encoding throws, the raw stored token is returned.
                token = URLEncoder.encode(token, "utf-8")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return token
        }
    }

}
