/*
 * A list of OTANewVersion entries, or null when the reply has none.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class OTAUpgradeList(val list: List<OTANewVersion>?)
