package belderix.sdk.ilop.belderix_component.H5Load.bean

/**
 * Panel package of a product: its version and where the page is served.
 */
data class DevicePanelInfo(val product_key: String?,
                           val version: String?,
                           val url: String?)
