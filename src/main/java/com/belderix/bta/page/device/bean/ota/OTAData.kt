/*
 * A mutable holder whose activeTime starts at 0 until set.
 */
package com.belderix.bta.page.device.bean.ota

/** A device's thing info: when it was activated (ms). */
class OTAData {
    var activeTime: Long = 0
}
