/*
 * The view gets the whole list at once; rename and delete only signal success, so the view must
 * fetch or read the list itself afterwards.
 */
package com.belderix.bta.page.device.home.virtualbtn

import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean

/** The home tab's virtual buttons of the current home: list, rename, delete. */
interface UserHomeVirtualBtnContract {
    interface View {
        fun loadVirtualBtnList(list: List<VirtualBtnBean>)
        fun renameSuccess()
        fun delDeviceSuccess()
    }

    interface Presenter {
        fun getVirtualBtnList()
        fun rename(virtualBtnBean: VirtualBtnBean)
        fun deleteVirtualBtn(deviceList: MutableList<VirtualBtnBean>)
    }
}
