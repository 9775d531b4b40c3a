/*
 * Single-method listener through which BleViewModel hands out its JSON report strings.
 */
package belderix.sdk.ilop.belderix_component.bleGatt

interface Callback<T> {
    fun call(data: T)
}
