/*
 * Holds one firmware update record as decoded from a response; remark and current_version are
 * nullable, so they may be absent.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class OTANewVersion(val algorithms: Int,
                         val hash: String,
                         val oss_url: String,
                         val upgrade_type: Int,
                         val version: String,
                         val remark:String?,
                         val current_version:String?)
