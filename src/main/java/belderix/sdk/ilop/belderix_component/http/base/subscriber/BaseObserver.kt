/*
 * Routes emitted beans and errors into one onFinish callback. onNext passes each bean straight
 * through. onError turns the exception into a failure bean with code -1 and a message, then passes
 * that bean to onFinish, so subclasses handle success and failure in one place. onFinish logs the
 * user out when a bean's code is 10403, so overrides should call super to keep that. The observer
 * disposes itself after an error or on completion.
 */
package belderix.sdk.ilop.belderix_component.http.base.subscriber

import io.reactivex.CompletableObserver
import io.reactivex.observers.DisposableObserver
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.MXBean
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import retrofit2.HttpException

abstract class BaseObserver<R:MXBean>: DisposableObserver<R>(),CompletableObserver {
    override fun onStart() {
        super.onStart()
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        val mxBaseBean = MXBaseBean<Any>()
        val mxBaseListBean = MXBaseListBean<Any>()
        mxBaseBean.code = -1
        mxBaseListBean.code = -1
        when (e) {
            is HttpException -> {
                // Only the HTTP status is kept, as text: a 404 response gives the message "404".
                mxBaseBean.message = e.code().toString()
                mxBaseListBean.message = e.code().toString()
            }
            is ConnectException,
            is UnknownHostException -> {
                mxBaseBean.message = e.localizedMessage
                mxBaseListBean.message = e.localizedMessage
            }
            is SocketTimeoutException -> {
                mxBaseBean.message =  e.localizedMessage
                mxBaseListBean.message = e.localizedMessage
            }
            else -> {
                mxBaseBean.message =  e.localizedMessage
                mxBaseListBean.message = e.localizedMessage
            }
        }
        // R may be a list bean; fall back to the list variant if the plain bean does not fit
        try {
            // The cast is unchecked because R is erased, so a mismatch only throws once the
            // subclass's onFinish uses the value as its concrete type.
            onFinish(mxBaseBean as R)
        }catch (e:ClassCastException){
            onFinish(mxBaseListBean as R)
        }
        if (!isDisposed) {
            dispose()
        }
    }
    open fun onFinish(t:R){
        if(t.code==10403){
            MXIlopHelper.logout()
        }
    }
    override fun onNext(t: R) {
        onFinish(t)
    }
    override fun onComplete() {
        if (!isDisposed) {
            dispose()
        }
    }
}
