package belderix.sdk.ilop.belderix_component.http.bean

/**
 * Mesh rule set of a home as JSON text, or null when none is stored.
 */
data class MeshJson(val mesh_rule: String? = null)
