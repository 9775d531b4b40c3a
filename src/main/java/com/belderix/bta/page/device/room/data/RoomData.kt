/*
 * Plain holder; roomId defaults to empty and roomName may be null.
 */
package com.belderix.bta.page.device.room.data

/** A room of a home; the home page's special tabs are RoomData with only roomId set. */
class RoomData {
    var roomId: String = ""
    var roomName: String? = null
}
