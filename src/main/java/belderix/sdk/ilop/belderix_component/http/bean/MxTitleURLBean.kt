/*
 * Pairs a display title with a URL.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class MxTitleURLBean(val title: String,
                          val url: String)
