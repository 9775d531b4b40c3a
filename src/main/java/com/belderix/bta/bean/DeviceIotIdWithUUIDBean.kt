/*
 * Pairs a device's iotid with a uuid that may be null.
 */
package com.belderix.bta.bean

data class DeviceIotIdWithUUIDBean(val iotid: String,
                                   val uuid: String?)
