/*
 * Carries a reply's data object next to MXBean's code and message.
 */
package belderix.sdk.ilop.belderix_component.http.base

/**
 * Reply whose data is one object.
 */
class MXBaseBean<T> : MXBean() {
    var data: T? = null
}
