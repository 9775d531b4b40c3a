/*
 * Supplies one Rx transformer that request chains apply with compose, so network work leaves the
 * main thread and observers can touch views directly.
 */
package belderix.sdk.ilop.belderix_component.http.base.scheduler

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object SchedulerUtils {
    /** Requests run on io, results arrive on the main thread. */
    fun <T> ioToMain(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
