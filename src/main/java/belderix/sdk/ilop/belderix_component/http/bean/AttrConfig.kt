/*
 * String-to-string attribute mapping from the server; mapping is null when the reply leaves it
 * out.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class AttrConfig(val mapping: Map<String, String>?)
