package com.belderix.bta.module.scan

/** The virtual device bound from an experience QR code. */
data class ScanVirtualData(val iotId: String, val productKey: String)
