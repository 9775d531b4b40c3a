/*
 * A mutable holder of a gateway's iotId, empty until set.
 */
package com.belderix.bta.module.zigbee.data

/** A gateway a ZigBee device can join through. */
class ZigbeeData {
    var iotId: String = ""
}
