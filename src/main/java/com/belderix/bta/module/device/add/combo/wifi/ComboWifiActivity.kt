/*
 * Runs MeshProvisionActivity's flow with needSetWifi true, which both the steps fragment and
 * MeshSDK.provision receive.
 */
package com.belderix.bta.module.device.add.combo.wifi

import com.belderix.bta.module.mesh.ui.MeshProvisionActivity

/** Adds a combo device: the mesh steps, then the device joins Wi-Fi. */
class ComboWifiActivity : MeshProvisionActivity() {
    override val needSetWifi = true
}
