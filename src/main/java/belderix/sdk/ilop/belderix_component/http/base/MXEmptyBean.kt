package belderix.sdk.ilop.belderix_component.http.base

/**
 * Reply or data without fields.
 */
class MXEmptyBean : MXBean()
