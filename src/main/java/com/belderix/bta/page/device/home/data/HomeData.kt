/*
 * Plain holder of one home; homeId defaults to empty, the other fields may be null or false.
 */
package com.belderix.bta.page.device.home.data

/** A home of the account as the IoT API lists it (JSON key of isCurrentHome: currentHome). */
class HomeData {
    var homeId: String = ""
    var name: String? = null
    var locationId: String? = null
    var isCurrentHome: Boolean = false
}
