package cn.calnolor.move.net

import io.reactivex.rxjava3.observers.DisposableObserver
import retrofit2.HttpException
import java.io.IOException

/**
 * Passes each emitted value to onSuccess; errors reach onErr, HTTP errors with the raw error body
 * and others (no connection, a timeout, a parse error) as the exception's text.
 */
open class NetworkObserver<T>(val onSuccess: (T) -> Unit, val onErr: (String) -> Unit) : DisposableObserver<T>() {
    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
        if (e is HttpException) {
            val errorBody = e.response()?.errorBody()
            try {

                // A missing error body throws here and is not caught, since only IOException is
                // handled.
                onErr(errorBody!!.string())
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            onErr(e.toString())
        }
    }
}
