/*
 * otaFirmwareDTO starts as an empty instance; currentVersion may be null, and version starts
 * empty.
 */
package com.belderix.bta.page.device.bean.ota

/** A device's firmware as the OTA service describes it. */
class OTADeviceInfo {
    var otaFirmwareDTO = OtaFirmwareDTO()

    class OtaFirmwareDTO {
        var currentVersion: String? = null
        var version: String = ""
    }
}
