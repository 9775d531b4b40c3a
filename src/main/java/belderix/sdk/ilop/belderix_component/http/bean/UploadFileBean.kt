/*
 * Address of an uploaded file; UploadImageObserver hands url to its callback, null if missing.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class UploadFileBean(val url: String?)
