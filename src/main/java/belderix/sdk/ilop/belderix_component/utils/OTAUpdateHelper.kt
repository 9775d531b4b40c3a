/*
 * Reports a device's firmware version through MXIlopHelper with no callback, so the outcome is not
 * passed back; context is not used.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.content.Context
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper

object OTAUpdateHelper {
    /** Tells the server which firmware version the device runs. */
    fun updateOTAVersion(context: Context, iotId: String, version: String) = MXIlopHelper.updateOTAVersion(iotId, version, null)
}
