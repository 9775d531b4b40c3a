/*
 * One action of a VirtualBtnRule, pointing at a rule by its rule_id.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class ActionRule(val rule_id: Long)
