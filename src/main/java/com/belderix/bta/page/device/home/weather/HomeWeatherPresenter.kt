/*
 * Fetches weather through MXIlopHelper for a weakly held view. Every path, including no location
 * and failure, reports weather load status true.
 */
package com.belderix.bta.page.device.home.weather

import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.page.device.home.UserHomeContract
import java.lang.ref.WeakReference

/** Queries the weather of a location and reports to the home presenter when done; no location, no weather. */
class HomeWeatherPresenter(view: HomeWeatherContract.View, private val home: UserHomeContract.Presenter) :
    HomeWeatherContract.Presenter {
    private val view = WeakReference(view)

    override fun homeWeatherQuery(locationId: String?) {
        // Null or empty skips the request: the weather is cleared and the status reported at once.
        if (locationId.isNullOrEmpty()) {
            homeWeatherReset()
            home.upDataWeatherLoadStatus(true)
            return
        }
        // The check above smart-casts locationId to non-null here.
        MXIlopHelper.getWeather(locationId, object : ApiDataCallBack<MxWeatherBean>() {
            override fun onSuccess(data: MxWeatherBean?) {
                // Null data is shown as is, which clears the weather as a reset does.
                view.get()?.showWeather(data)
                home.upDataWeatherLoadStatus(true)
            }

            override fun onFail(code: Int, msg: String?) {
                homeWeatherReset()
                home.upDataWeatherLoadStatus(true)
            }
        })
    }

    override fun homeWeatherReset() {
        view.get()?.showWeather(null)
    }
}
