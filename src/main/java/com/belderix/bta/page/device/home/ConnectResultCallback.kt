/*
 * Handles the result of a mesh Bluetooth connection attempt. Both a result and an error clear
 * UserHomePresenter.IS_IN_CONNECT, so connctDeviceAndGetStatus can try again. For a logged-in
 * user, a value of 200 shows a toast, starts the mesh status subscription and asks for every
 * device's status.
 */
package com.belderix.bta.page.device.home

import android.widget.Toast

import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.page.device.R

import java.util.HashMap

import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.MeshSDK
import belderix.sdk.ilop.belderix_component.utils.ToastUtils

import qk.sdk.mesh.meshsdk.bean.CallbackMsg
import qk.sdk.mesh.meshsdk.callback.MapCallback

class ConnectResultCallback : MapCallback() {
    override fun onResult(hashMap: HashMap<String, Any>) {

        // This is cleared before the entries are checked, so a result that holds no 200 value
        // still unblocks later connection attempts.
        UserHomePresenter.IS_IN_CONNECT = false
        for((key, value) in hashMap.entries){
            CommonUtil.printLog("UserHomePresenter", "===>-mesh- 蓝牙连接结果 connect key:$key ,value:$value")

            // 蓝牙连接成功
            if (value is Int && value == 200 && HttpHelper.isLogin()) {
                ToastUtils.showSingleToast(
                    AApplication.getInstance().resources.getString(R.string.bluetooth_connect_success),
                    Toast.LENGTH_LONG)

                //订阅后台mesh推送的状态
                UserHomePresenter.subscribeMeshDevice()
                MeshSDK.fetchAllDeviceStatus()
            }
        }
    }

    override fun onError(msg: CallbackMsg) {
        super.onError(msg)
        UserHomePresenter.IS_IN_CONNECT = false
    }
}
