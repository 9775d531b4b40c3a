/*
 * Builds the Bundle extras of the provisioning pages; every builder starts from provisionObject,
 * so the productKey key is always present, perhaps null.
 */
package com.belderix.bta.module.utils

import android.os.Bundle
import com.belderix.bta.data.find.DistributionData
import com.belderix.bta.module.zigbee.data.ZigbeeData

/** The extras of the provisioning pages. */
object DeviceFindUtil {
    fun provisionObject(productKey: String?) = Bundle().apply { putString("productKey", productKey) }

    fun routeDeviceSearchObject(data: DistributionData) = provisionObject(data.productKey).apply { putString("deviceName", data.deviceName) }

    /** The product of deviceData (DistributionData) and the gateways it can join through. */
    fun zigBeeObject(deviceData: Any?, list: List<ZigbeeData>, jumpType: String, total: Int?): Bundle {
        // Anything but DistributionData, null included, leaves productKey and deviceName null.
        val data = deviceData as? DistributionData
        return provisionObject(data?.productKey).apply {
            putString("deviceName", data?.deviceName)
            putString("JumpType", jumpType)
            // A null total falls back to the number of gateways listed.
            putInt("total", total ?: list.size)
            // Only the gateways' iotIds go in, in list order.
            putStringArrayList("gateways", list.mapTo(ArrayList()) { it.iotId })
        }
    }
}
