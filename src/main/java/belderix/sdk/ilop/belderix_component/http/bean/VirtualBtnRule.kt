/*
 * Rule set of a virtual button: its id, its name and the actions it triggers by rule id.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class VirtualBtnRule(val virtual_id: Long,
                          val name: String?,
                          val actions: List<ActionRule>?)
