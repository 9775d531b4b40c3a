/*
 * Whether to remind about an update; OtaRemindObserver passes it on only when it is present.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class OTARemind(val remind: Boolean)
