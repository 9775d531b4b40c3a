/*
 * One call: load the rooms of the home with the given id.
 */
package com.belderix.bta.page.device.home.room

/** The rooms of a home, which become the home page's tabs. */
interface HomeRoomContract {
    interface Presenter {
        fun roomListQuery(homeId: String)
    }
}
