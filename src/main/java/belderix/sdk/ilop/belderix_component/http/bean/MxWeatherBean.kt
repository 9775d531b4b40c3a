/*
 * Weather of a place: temperature and text as the server gives them, with the icon as a number.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class MxWeatherBean(val temperature: String?,
                         val weather_text: String?,
                         val weather_icon: Int)
