/*
 * showWeather(null) clears the weather; the query takes a location id that may be null or empty.
 */
package com.belderix.bta.page.device.home.weather

import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean

/** The weather of the selected home's location. */
interface HomeWeatherContract {
    interface View {
        fun showWeather(weather: MxWeatherBean?)
    }

    interface Presenter {
        fun homeWeatherQuery(locationId: String?)
        fun homeWeatherReset()
    }
}
