package belderix.sdk.ilop.belderix_component.http.bean

/**
 * A virtual button of a home; sent whole as the rename body.
 */
data class VirtualBtnBean(var vid: String,
                          var virtual_id: Long,
                          var name: String?,
                          var homeid: String?)
