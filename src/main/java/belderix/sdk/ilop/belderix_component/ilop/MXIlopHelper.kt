/*
 * Wraps the app's HTTP service (HttpHelper.service) for account, profile, feedback, weather, group
 * and OTA requests, and runs the login chain that follows a successful server login. aliLogin
 * exchanges the server token for an OpenAccount session, refreshes IoT credentials and binds the
 * MobileChannel account; only then does it store the token through uploadIdentityId and request
 * mesh JSON through downloadMesh. Login outcomes reach the UI only as OAEventMessage posts on
 * EventBus made by postOaEvent, which also sets the shared isCallback flag that a 15-second timer
 * reads to decide whether to post a timeout. Logout goes the other way: it unbinds the channel
 * account, clears preferences, caches and the mesh network, then posts a logout event. Most other
 * methods build a parameter map, apply io-to-main scheduling and pass the response to an observer
 * that wraps the caller's callback.
 */
package belderix.sdk.ilop.belderix_component.ilop

import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.openaccount.OpenAccountSDK
import com.alibaba.sdk.android.openaccount.OpenAccountService
import com.alibaba.sdk.android.openaccount.callback.LoginCallback
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession
import com.aliyun.alink.linksdk.channel.core.base.AError
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileRequestListener
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel
import com.aliyun.alink.linksdk.tmp.api.DeviceManager
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DiskLruHelper
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.aliyun.iot.aep.sdk.login.ILogoutCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.belderix.bta.ApplicationHelper
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.base.FailWithDataCallback
import com.belderix.bta.bean.DeviceIotIdWithUUIDBean
import com.belderix.bta.bean.ProtocolBean
import com.belderix.bta.bean.UpgradeVersionInfo
import com.belderix.bta.event.OAEventMessage
import com.belderix.bta.utils.SpUtil
import com.belderix.bta.utils.upgrade.UpgradeHelper

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import belderix.sdk.ilop.belderix_component.R
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.MXEmptyBean
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackDetail
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackReply
import belderix.sdk.ilop.belderix_component.http.bean.GroupAddress
import belderix.sdk.ilop.belderix_component.http.bean.LinkageCond
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth
import belderix.sdk.ilop.belderix_component.http.bean.MeshJson
import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup
import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode
import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean
import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean
import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean
import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion
import belderix.sdk.ilop.belderix_component.http.bean.OTARemind
import belderix.sdk.ilop.belderix_component.http.bean.OTAUpgradeList
import belderix.sdk.ilop.belderix_component.http.bean.PushMsgItem
import belderix.sdk.ilop.belderix_component.utils.CommonUtil
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import belderix.sdk.ilop.belderix_component.utils.MeshSDK

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.callback.StringCallback
import qk.sdk.mesh.meshsdk.util.LogUtil

object MXIlopHelper {

    private val TAG = "MXIlopHelper"

    /**
     * Sends the credentials together with the client id stored under KEY_MX_CLIENT_ID, which
     * defaults to an empty string. accountType is sent unchanged. Nothing is sent while
     * HttpHelper.service is null, and LoginObserver handles the whole response.
     */
    fun login(account:String,pwd:String,area:String,accountType:Int){
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        val map = mapOf("account" to account, "password" to pwd, "clientid" to clientId,"area" to area,"account_type" to accountType)
        HttpHelper.service?.login(map)?.compose(SchedulerUtils.ioToMain())?.subscribe(LoginObserver())
    }

    /**
     * Third-party login keyed by platform and openId, carrying the same stored client id as login.
     * AuthLoginObserver handles the response.
     */
    fun authLogin(platform:Int, openId:String){
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        val map =
            mapOf("platform" to platform, "openid" to openId, "clientid" to clientId)
        HttpHelper.service?.thirdLogin(map)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(AuthLoginObserver())
    }

    /**
     * Registers a third-party account. On code 0 the whole response, including its token, goes to
     * aliLogin. Any other code is posted as a failed FISH_LOGIN_ACT event with the server's
     * message.
     */
    fun authRegister(platform:Int, openId:String, account:String, code: String,area:String){
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        val map =
            mapOf("platform" to platform, "account" to account, "openid" to openId, "code" to code, "clientid" to clientId,"area" to area)
        HttpHelper.service?.thirdRegister(map)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object :BaseObserver<MXBaseBean<MXAuth>>(){
                override fun onFinish(t: MXBaseBean<MXAuth>) {
                    if (t.code == 0){
                        aliLogin(t)
                    }else{
                        postOaEvent("FISH_LOGIN_ACT", t.message)
                    }
                }
            })
    }

    /**
     * Handle of the pending 15-second login timeout. aliLogin disposes any earlier handle before
     * starting a new timer, so only one timeout is outstanding per attempt.
     */
    private var disposable: Disposable? = null

    /**
     * Set to false when a login attempt starts and to true by every postOaEvent call. The timer
     * posts its timeout message only while this is still false.
     */
    private var isCallback = false
    /**
     * 阿里提供的登录
     */
    internal fun aliLogin(mx: MXBaseBean<MXAuth>) {
        // Cancels the timer left by a previous attempt, so a stale timeout cannot fire during this
        // one.
        disposable?.run {
            if (!isDisposed) {
               dispose()
            }
            disposable = null
        }
        isCallback = false
        // Observable.timer emits 0 once after 15 seconds and then completes, so onComplete is the
        // normal exit and onError covers a failing timer. Both check isCallback. If the chain
        // below posted any event at, say, 9 seconds, isCallback is true and nothing is posted at
        // 15. If the credential refresh is still pending, the network-timeout text is posted as a
        // failure.
        Observable.timer(15,TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object :Observer<Long>{
            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(t: Long) {

            }

            override fun onError(e: Throwable) {
                disposable?.let {
                    if (!it.isDisposed) {
                        it.dispose()
                    }
                }
                if (!isCallback){
                    postOaEvent("FISH_LOGIN_ACT",AApplication.getInstance().resources.getString(R.string.timeout_check_newwork))
                }
            }

            override fun onComplete() {
                disposable?.let {
                    if (!it.isDisposed) {
                        it.dispose()
                    }
                }
                if (!isCallback){
                    postOaEvent("FISH_LOGIN_ACT",AApplication.getInstance().resources.getString(R.string.timeout_check_newwork))
                }
            }
        })


        // Runs alongside the timer. The token from the server response is exchanged for an
        // OpenAccount session, and every branch of this chain either posts an event or passes
        // control to the next asynchronous step.
        val service = OpenAccountSDK.getService(OpenAccountService::class.java)
        service.authCodeLogin(AApplication.getInstance(),mx.data?.token,object :LoginCallback{
            override fun onSuccess(session: OpenAccountSession) {
                // mx.code is checked only after the session is obtained, so a non-zero server code
                // still ends as a failure carrying the server's message.
                if (mx.code == 0){
                    val manager = IoTCredentialManageImpl.getInstance(AApplication.getInstance())
                    // The refreshed credential's iotToken is what binds the MobileChannel account.
                    // A refresh failure is posted with the generic server-exception text, not the
                    // SDK error.
                    manager.asyncRefreshIoTCredential(object : IoTCredentialListener {
                        override fun onRefreshIoTCredentialSuccess(result: IoTCredentialData) {
                            //登录二方成功获取到了物联网平台的身份后，调用mqtt bindAccount账户绑定接口
                            MobileChannel.getInstance().bindAccount(result.iotToken,
                                object : IMobileRequestListener {
                                    // Only after the channel binding succeeds is the token stored
                                    // and mesh data requested. This branch posts no event itself.
                                    // Unless a later step calls postOaEvent within the 15 seconds,
                                    // the timer reports a timeout.
                                    override fun onSuccess(response: String?) {
                                        uploadIdentityId(mx)
                                        downloadMesh()
                                    }

                                    override fun onFailure(aError: AError) {
                                        CommonUtil.printLog(TAG,"mqtt bindAccount onFailure code =${aError.code} aError = ${aError.msg}")
                                        // Forwards the channel's own error code, so receivers can
                                        // tell it apart from the default code of -1 that the other
                                        // failure posts carry.
                                        postOaEvent("FISH_LOGIN_ACT",aError.msg,false,aError.code)
                                    }
                                })
                        }
                        override fun onRefreshIoTCredentialFailed(error: IoTCredentialManageError) {
                            CommonUtil.printLog(TAG,"asyncRefreshIoTCredential onFailure code:${error.errorCode},msg:$error")
                            postOaEvent("FISH_LOGIN_ACT",AApplication.getInstance().resources.getString(R.string.server_exception_try_again))
                        }
                    }
                    )
                }else{
                    postOaEvent("FISH_LOGIN_ACT",mx.message)
                }
            }

            override fun onFailure(code: Int, msg: String) {
                CommonUtil.printLog(TAG,"code:$code ,msg:$msg")
                // Codes 10019 and 4101 both produce the localized server-exception text instead of
                // the SDK message. Every other code forwards msg unchanged.
                if (code == 10019){
                    postOaEvent("FISH_LOGIN_ACT",AApplication.getInstance().resources.getString(R.string.server_exception_try_again))
                }else if (code == 4101){
                    postOaEvent("FISH_LOGIN_ACT",AApplication.getInstance().resources.getString(R.string.server_exception_try_again))
                }else{
                    postOaEvent("FISH_LOGIN_ACT",msg)
                }
            }
        })
    }

    /**
     * Requires mx.data to be non-null. It saves the token in MXPreference and then calls
     * HttpHelper.refreshToken, so later requests run after the new token is stored. If the server
     * sent no identity id, the locally held IoT identity is copied into the MXAuth and uploaded.
     * If both are empty, nothing is uploaded.
     */
    internal fun uploadIdentityId(mx: MXBaseBean<MXAuth>) {
        MXPreference.token = mx.data!!.token
        HttpHelper.refreshToken()
        if (TextUtils.isEmpty(mx.data!!.identityid)) {
            val manager = IoTCredentialManageImpl.getInstance(AApplication.getInstance())
            if (!TextUtils.isEmpty(manager.ioTIdentity)) {
                mx.data!!.identityid = IoTCredentialManageImpl.getInstance(AApplication.getInstance()).ioTIdentity
                putIdentityId(mx.data!!)
            }
        }
    }

    private fun putIdentityId(mxAuth: MXAuth){
        // Throws if service is null, unlike the ?. calls elsewhere. The result is not observed and
        // the empty error handler keeps upload failures silent.
        HttpHelper.service!!.putIdentityId(mxAuth).subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }

    /**
     * Requests the mesh JSON with an empty argument. DownloadMeshObserver handles the response.
     */
    internal fun downloadMesh() {
        HttpHelper.service?.downloadMeshJson("")
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(DownloadMeshObserver())
    }

    fun downloadMxProduct() {
        HttpHelper.service?.findProductConfigList()
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(DownloadMxProductObserver())
    }

    /**
     * Unlike the other requests, both subscription and observation stay on the io scheduler, so
     * DownloadAttrConfigObserver runs off the main thread.
     */
    fun downloadAttrConfig() {
        HttpHelper.service?.findAttrConfig()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(Schedulers.io())
            ?.subscribe(DownloadAttrConfigObserver())
    }

    /**
     * Fire-and-forget call on the io scheduler. The observer only defers to BaseObserver, so
     * callers get no result.
     */
    fun userStat() {
        HttpHelper.service?.user()?.subscribeOn(Schedulers.io())
            ?.subscribe(object : BaseObserver<MXBaseBean<MXEmptyBean>>() {
                override fun onFinish(t: MXBaseBean<MXEmptyBean>) {
                    super.onFinish(t)
                }
            })
    }

    /**
     * accountType 0 sends the address as phone and 1 sends it as email. Any other value returns
     * with no request and no callback. For example, accountType 1 with an address string sends it
     * under the email key. Code 0 yields onSuccess with an empty string; otherwise the server code
     * and message go to onFail.
     */
    fun sendSMSCode(scene:Int, phone:String, area:String, accountType:Int, callback:ApiDataCallBack<String>){
        var map:Map<String,Any>? = null
        if (accountType == 0){
            map = mapOf("scene" to scene,"phone" to phone,"area" to area,"account_type" to accountType)
        }else if (accountType == 1){
            map = mapOf("scene" to scene,"email" to phone,"area" to area,"account_type" to accountType)
        }
        if (map == null) return
        HttpHelper.service!!.sendIdentyCode(map)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(object : BaseObserver<MXBaseBean<MXAuth>>() {
                override fun onFinish(t: MXBaseBean<MXAuth>) {
                    if (t.code == 0) {
                        callback.onSuccess("")
                    } else {
                        callback.onFail(t.code, t.message)
                    }
                }
            })
    }

    /**
     * Uses the same 0/1 mapping as sendSMSCode, without scene or area. An unknown accountType
     * silently returns, and the callback is never called.
     */
    fun checkSMSCode(phone:String, code:String, accountType:Int, callback:ApiDataCallBack<String>){
        var map:Map<String,Any>? = null
        if (accountType == 0){
            map = mapOf("phone" to phone,"code" to code,"account_type" to accountType)
        }else if (accountType == 1){
            map = mapOf("email" to phone,"code" to code,"account_type" to accountType)
        }
        if (map == null) return
        HttpHelper.service!!.checkIdentyCode(map)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(object : BaseObserver<MXBaseBean<MXAuth>>() {
                override fun onFinish(t: MXBaseBean<MXAuth>) {
                    if (t.code == 0) {
                        callback.onSuccess("")
                    } else {
                        callback.onFail(t.code, t.message)
                    }
                }
            })
    }

    /**
     * Registers with the verification code and the stored client id. area defaults to an empty
     * string. OARegisterObserver handles the response.
     */
    fun oARegister(account: String, code: String, pwd: String, area: String ="", accountType: Int) {
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        val map =
            mapOf("account" to account, "password" to pwd, "code" to code, "clientid" to clientId,"area" to area,"account_type" to accountType)
        HttpHelper.service!!.register(map).compose(SchedulerUtils.ioToMain())
            .subscribe(OARegisterObserver())

    }

    /**
     * The server logout request only starts on the io scheduler. toLoginAndClearData then runs at
     * once on the calling thread, so local data is cleared and the logout event posted whatever
     * the request's outcome.
     */
    fun  logout(){
        HttpHelper.service?.logout()?.subscribeOn(Schedulers.io())?.subscribe(
            LogoutObserver()
        )
        toLoginAndClearData()
    }

    /**
     * Posts FISH_LOGOUT_ACCOUNT directly on EventBus rather than through postOaEvent, so
     * isCallback is left unchanged.
     */
    internal fun toLoginAndClearData() {
        aliUnBindAccountAndClearData()
        val message = OAEventMessage()
        message.type = "FISH_LOGOUT_ACCOUNT"
        EventBus.getDefault().post(message)

    }

    /**
     * The unbind request is asynchronous, and clearData runs right away without waiting for its
     * result.
     */
    fun aliUnBindAccountAndClearData(){
        MobileChannel.getInstance().unBindAccount(UnBindAccountListener())
        clearData()
    }



    private class UnBindAccountListener : IMobileRequestListener {
        override fun onSuccess(result: String?) {
            var js = JSONObject()
            js["unBindAccount"] = "成功"
            js["unBindAccountResult"] = ""
            js["unBindResult"] = true
            js["error"] = ""
        }

        override fun onFailure(aError: AError?) {
            var js = JSONObject()
            js["unBindAccount"] = "失败"
            js["unBindAccountResult"] = "ecode=" + aError!!.getCode() + "; edesc=" + aError.getMsg()
            js["unBindResult"] = false
            js["error"] = ""
        }
    }

    private class AliLogoutCallback : ILogoutCallback {
        override fun onLogoutSuccess() {

        }

        override fun onLogoutFailed(code: Int, msg: String) {

        }
    }

    /**
     * Ends the LoginBusiness session. Neither logout nor aliUnBindAccountAndClearData calls this.
     */
    internal fun aliLogout(){
        LoginBusiness.logout(AliLogoutCallback())
    }

    /**
     * Resets hasImport so the next login imports the mesh again. It then stops mesh scanning and
     * the connection, deletes the current mesh network, wipes preferences and calls
     * HttpHelper.refreshToken after the wipe. Only the cache and list clearing inside the try is
     * guarded: an exception there prints its trace and skips the remaining steps of the try.
     */
    fun clearData(){
        hasImport = false
        MeshSDK.stopScan()
        MeshSDK.disConnect()
        MeshHelper.deleteCurrentMeshNetwork(null)
        MXPreference.clearAll()
        SpUtil.clean(AApplication.getInstance())
        HttpHelper.refreshToken()
        try {
            DiskLruHelper("scene_list_cache",1).clearCache()
            DiskLruHelper("mydevicemodel_cache", 1).clearCache()
            DeviceManager.getInstance().clearBasicDataList()
            SpUtil.remove(AApplication.getInstance(), "DEVICE_LIST_KEY")
            ApplicationHelper.globalProductList.clear()
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Resets the password and logs in with one request. entrance is passed to
     * ResetPwdLoginObserver and may be null.
     */
    fun resetPwdLogin(account:String,code:String,password:String,entrance:String?,area: String,accountType: Int){
        val clientId = UpgradeHelper.getString("KEY_MX_CLIENT_ID", "")
        val map =
            mapOf("account" to account, "code" to code, "password" to password,"clientid" to clientId,"area" to area,"account_type" to accountType)
        HttpHelper.service?.resetPwdLogin(map)?.compose(SchedulerUtils.ioToMain())?.subscribe(
            ResetPwdLoginObserver(entrance)
        )
    }

    /**
     * True once a mesh import has reported a result, and cleared only by clearData. While it is
     * true, importMeshConfigAndLogin does not import again.
     */
    var hasImport = false

    /**
     * Mesh JSON,进行MESH导入
     *
     * @param bean
     */
    internal fun importMeshConfigAndLogin(bean: MXBaseBean<MeshJson>) {
        // If data or mesh_rule gives no parsed object, the elvis branch calls toMainAct. Login is
        // then reported successful without any mesh import.
        try {
            val jsonObject =
                JSONObject.parseObject(bean.data?.mesh_rule)

            LogUtil.d(TAG, "===>-mesh-json:" + jsonObject?.toJSONString())
            jsonObject?.let {
                Log.e("debugjsonObject",jsonObject.toJSONString())
                SpUtil.putString(AApplication.getInstance().getApplicationContext(), "", "")
                // When hasImport is already true, this if yields Unit rather than null, so the
                // elvis branch is not taken. Nothing is posted from here, and a running login
                // timer would post its timeout.
                if (!hasImport) {
                    MeshSDK.importMeshNetwork(jsonObject.toJSONString(), object : StringCallback() {
                        // Any result string counts as completion: hasImport is set, netkey
                        // bindings are restored, and success is posted.
                        override fun onResultMsg(result: String) {
                            hasImport = true
                            loadHomeIdSp()
                            toMainAct()
                        }
                    })
                }
            } ?: toMainAct()
        } catch (e: Exception) {
            // A parse or import exception is only printed. No event is posted, which leaves the
            // outcome to the login timer.
            e.printStackTrace()
        }
    }

    /**
     * 登录完成之后，进行home与netkey的绑定关系恢复
     */
    internal fun loadHomeIdSp() {
        // Stores every netkey from MeshSDK.getAllNetworkKey with the netkey itself as the home id,
        // so netkey K is bound to home K. An empty list stores nothing.
        val meshNetworkKeyList = MeshSDK.getAllNetworkKey()
        for (netKey in meshNetworkKeyList) {
            Log.d(
                TAG,
                "==>-mesh-存储netkey和homeId的绑定关系,netkey:$netKey homeId:$netKey"
            )
            MXPreference.setNetKeyBindHome(netKey, netKey)
        }
    }

    /**
     * The success event carries an empty message, so the fallback text in postOaEvent is not used,
     * and code -1.
     */
    internal fun toMainAct() {
        postOaEvent("FISH_LOGIN_ACT", "", true)
    }

    /**
     * Every FISH_LOGIN_ACT outcome passes through here, and setting isCallback silences the
     * pending login timer. Only a null message is replaced by the localized operation-failed text.
     * For example, postOaEvent("FISH_LOGIN_ACT", null) posts success=false, code=-1 and that
     * fallback text, while toMainAct's empty message is kept as is.
     */
    internal fun postOaEvent(type:String, message:String? = null, isSuccess: Boolean = false, code:Int = -1) {
        isCallback = true
        val event = OAEventMessage()
        event.type = type
        event.success = isSuccess
        event.message = message ?: AApplication.getInstance().resources.getString(R.string.operation_failed_try_again)
        event.code = code
        EventBus.getDefault().post(event)
    }

    /**
     * Returns early when there is no current mesh network. Otherwise it empties the node list,
     * removes app keys whose boundNetKeyIndex is 0, removes every netkey whose keyIndex is not 0,
     * and removes every group. The netkey at index 0 stays, while the app keys bound to it are
     * removed.
     */
    fun clearMesh() {
        val meshNetwork = MeshHelper.getMeshNetwork() ?: return
        val nodes = meshNetwork.nodes
        if (nodes != null) {
            nodes.clear()
        }
        val applicationKeys = meshNetwork.appKeys
        if (applicationKeys != null) {
            for (applicationKey in applicationKeys) {
                if (applicationKey.boundNetKeyIndex == 0) {
                    meshNetwork.removeAppKey(applicationKey)
                }
            }
        }
        val networkKeys = meshNetwork.netKeys
        if (networkKeys != null) {
            for (networkKey in networkKeys) {
                if (networkKey.keyIndex != 0) {
                    meshNetwork.removeNetKey(networkKey)
                }
            }
        }
        val groups = meshNetwork.groups
        if (groups != null) {
            for (group in groups) {
                meshNetwork.removeGroup(group)
            }
        }
    }

    fun uploadImage(file: File, callback: ApiDataCallBack<String>){
        val mediaType = MediaType.parse("image/*")
        val body = RequestBody.create(mediaType, file)
        HttpHelper.service?.uploadImage(MultipartBody.Part.createFormData("image", file.name, body))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(UploadImageObserver(callback))
    }

    /**
     * Uploads the file as part "log" under the fixed name log.log, plus the stored user account as
     * a text/plain body.
     */
    fun uploadFile(file: File, callback: ApiDataCallBack<String>){
        val mediaType = MediaType.parse("application/octet-stream")
        val body = RequestBody.create(mediaType, file)
        val accountBody = RequestBody.create(MediaType.parse("text/plain"), MXPreference.getUserAccount())
        HttpHelper.service?.uploadLog(MultipartBody.Part.createFormData("log", "log.log", body),accountBody)
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(UploadFileObserver(callback))
    }

    /**
     * An empty avatar or nickname is left out of the map. If both are empty, the request is still
     * sent, with an empty map. The result is reported through the OpenAccount LoginCallback
     * wrapped by PutPersonalInfoObserver.
     */
    fun putPersonalInfo(avatar: String, nick_name: String, loginCallback: LoginCallback){
        val map = LinkedHashMap<String,String>()
        if (avatar.isNotEmpty()){
            map["head_url"] = avatar
        }
        if (nick_name.isNotEmpty()){
            map["nickname"] = nick_name
        }
        HttpHelper.service?.putPersonalInfo(map)
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(PutPersonalInfoObserver(loginCallback))
    }

    fun delPersonalInfo(callback: ApiDataCallBack<String>){
        HttpHelper.service?.delPersonalInfo()
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(DelPersonalInfoObserver(callback))
    }

    /**
     * Page number and size are sent as page_no and page_size together with the FAQ type and
     * product key.
     */
    fun findFAQ(faqType:Int, productKey:String, page:Int, pageSize:Int, callback: ApiDataCallBack<List<MxTitleURLBean>>){
        val map = mapOf("faq_type" to faqType,"product_key" to productKey,"page_no" to page,"page_size" to pageSize)
        HttpHelper.service?.findFAQ(map)
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(FindFAQObserver(callback))
    }

    fun getDocURL(linkLabel:Int, callback: ApiDataCallBack<MxTitleURLBean>){
        HttpHelper.service?.getDocumentURL(linkLabel)?.compose(SchedulerUtils.ioToMain())?.subscribe(
            GetDocURLObserver(callback)
        )
    }

    /**
     * feedback_category_id is sent under the key "type". AddFeedbackObserver takes the result, and
     * no callback reaches the caller.
     */
    fun addFeedback(feedback_content:String,feedback_category_id:Int,product_key:String,product_name:String){
        val map = mapOf("content" to feedback_content,"type" to feedback_category_id,"product_key" to product_key,"product_name" to product_name)
        HttpHelper.service?.addFeedback(map)
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(AddFeedbackObserver())
    }

    fun findFeedback(page: Int,pageSize:Int,listCallback: ApiDataCallBack<List<FeedbackDetail>>){
        HttpHelper.service?.findFeedback(page,pageSize)?.compose(SchedulerUtils.ioToMain())?.subscribe(
            FindFeedbackObserver(listCallback)
        )
    }

    fun findFeedbackReply(feedbackId: Long, page: Int, pageSize: Int,callback: ApiDataCallBack<List<FeedbackReply>>){
        HttpHelper.service?.findFeedbackRely(feedbackId,page,pageSize)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(object : BaseObserver<MXBaseListBean<FeedbackReply>>(){
                // Code 0 passes data.list, which is null when data is null. Any other code passes
                // the server code and message to onFail.
                override fun onFinish(t: MXBaseListBean<FeedbackReply>) {
                    super.onFinish(t)
                    if (t.code == 0) {
                        callback.onSuccess(t.data?.list)
                    } else {
                        callback.onFail(t.code, t.message)
                    }
                }
            })
    }

    fun addFeedbackReply(feedbackId:Long,feedback_reply_content:String){
        val map = mapOf("feedback_id" to feedbackId,"content" to feedback_reply_content)
        HttpHelper.service?.addFeedbackRely(map)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(AddFeedbackReplyObserver())
    }

    fun findPushMessage(current_page: Int, page_size: Int, listCallback: ApiDataCallBack<List<PushMsgItem>>){
        HttpHelper.service?.findPushMsg(current_page,page_size)?.compose(SchedulerUtils.ioToMain())?.subscribe(
            FindPushMessageObserver(listCallback)
        )
    }

    fun checkUpdateApp(version:String, callback: ApiDataCallBack<UpgradeVersionInfo>){
        HttpHelper.service?.checkUpdateApp(version)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(CheckUpdateAppObserver(callback))
    }

    fun checkProtocol(callback: ApiDataCallBack<ProtocolBean>){
        HttpHelper.service?.checkProtocol()?.compose(SchedulerUtils.ioToMain())?.subscribe(
            CheckProtocolObserver(callback)
        )
    }

    fun protocolRead(doc_id: Int){
        val map = mapOf("doc_id" to doc_id)
        HttpHelper.service?.protocolRead(map)?.compose(SchedulerUtils.ioToMain())?.subscribe(
            ProtocolReadObserver()
        )
    }

    /**
     * The coordinates are sent as their Float string forms, so 113.5f becomes "113.5".
     */
    fun geoToLocation(lon:Float, lat:Float, callback:ApiDataCallBack<MxLocationBean>){
        HttpHelper.service?.geoToLocation(lon.toString(),lat.toString())?.compose(SchedulerUtils.ioToMain())?.subscribe(
            GeoToLocationObserver(callback)
        )
    }

    fun getWeatherLocation(keyword: String, callback: ApiDataCallBack<List<MxLocationBean>>){
        HttpHelper.service?.getWeatherLocation(keyword)
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(GetWeatherLocationObserver(callback))
    }

    fun getWeather(locationKey: String, callback:ApiDataCallBack<MxWeatherBean>){
        HttpHelper.service?.getWeather(locationKey)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(GetWeatherObserver(callback))
    }

    fun checkUpdatePanel(callback: ApiDataCallBack<UpgradeVersionInfo>){
        HttpHelper.service?.checkUpdatePanel()?.compose(SchedulerUtils.ioToMain())?.subscribe(
            CheckUpdatePanelObserver(callback)
        )
    }

    /**
     * No switch to the main thread, so BindSharedDeviceObserver runs on an io thread, and callers
     * get no result.
     */
    fun bindSharedDevice(iotId: String){
        HttpHelper.service?.bindSharedDevice(mapOf("iotid" to iotId))
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(BindSharedDeviceObserver())
    }

    fun findLinkageCond(iotId: String,callback: ApiDataCallBack<List<LinkageCond>>){
        HttpHelper.service?.findLinkageCond(iotId)
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(FindLinkageCondObserver(callback))
    }

    fun findDeviceUUIDs(callback: ApiDataCallBack<List<DeviceIotIdWithUUIDBean>>){
        HttpHelper.service?.findDeviceUUIDs()
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(FindDeviceUUIDsObserver(callback))
    }

    fun findDeviceGroups(currentHomeId: String, callback: ApiDataCallBack<List<MxDeviceGroup>>){
        HttpHelper.service?.findGroups(currentHomeId)
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(FindDeviceGroupsObserver(callback))
    }

    /**
     * group_address is sent as mesh_address. The room fields are added only when room_name is
     * non-null, and room_id must then be non-null too. If room_name is null, room_id is ignored
     * even when it is set.
     */
    fun saveGroup(room_id: String?, room_name: String?, name:String, network_key:String, category_key:String, group_address:Int, nodes:List<MxGroupNode>, callback: ApiDataCallBack<MxDeviceGroup>){
        val map = mutableMapOf<String,Any>("name" to name,"network_key" to network_key,"category_key" to category_key,"nodes" to nodes,"mesh_address" to group_address)
        if (room_name != null){
            map["roomid"] = room_id!!
            map["room_name"] = room_name
        }
        HttpHelper.service?.saveGroup(map)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(SaveGroupObserver(callback))
    }

    /**
     * callback may be null, and DelGroupsObserver receives it as given. The ids are sent as the
     * list under group_ids.
     */
    fun delGroups(groupIds:List<Int>, callback: ApiDataCallBack<Int>?){
        val map = mutableMapOf("group_ids" to groupIds)
        HttpHelper.service?.delGroups(map)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(DelGroupsObserver(callback))
    }

    /**
     * Starts with group_id only and adds each optional field that is supplied. name must also be
     * non-empty, while roomId, roomName and nodes are sent even when empty. For example,
     * updateGroup(7, "", null, "Hall", null, cb) sends group_id=7 and room_name=Hall.
     */
    fun updateGroup(groupId:Int, name:String?, roomId:String?, roomName:String?, nodes:List<MxGroupNode>?, callback: ApiDataCallBack<Int>){
        val map:MutableMap<String,Any> = LinkedHashMap()
        map["group_id"] = groupId
        if (name != null && name.isNotEmpty()){
            map["name"] = name
        }
        if (roomId != null){
            map["roomid"] = roomId
        }
        if (roomName != null){
            map["room_name"] = roomName
        }
        if (nodes != null){
            map["nodes"] = nodes
        }
        HttpHelper.service?.updateGroup(map)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(UpdateGroupObserver(callback))
    }

    fun getGroup(groupId:Int, callback: ApiDataCallBack<MxDeviceGroup>){
        HttpHelper.service?.getGroup(groupId)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(GetGroupObserver(callback))
    }

    /**
     * Asks the server for a group address that is free within the given network key. The result
     * goes to the callback as a GroupAddress.
     */
    fun getValidGroupAddress(networkKey:String, callback: ApiDataCallBack<GroupAddress>){
        HttpHelper.service?.getValidGroupAddress(networkKey)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(GetValidGroupAddressObserver(callback))
    }

    /**
     * Removes one device, identified by iotid, from the group. callback may be null.
     */
    fun delGroupSlaveNode(groupId:Int, iotId: String, callback: ApiDataCallBack<Int>?){
        HttpHelper.service?.delGroupNode(mapOf("group_id" to groupId,"iotid" to iotId))
            ?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(DelGroupSlaveNodeObserver(callback))
    }

    /**
     * Fetches the pending OTA version for one device. The result goes to a FailWithDataCallback
     * rather than an ApiDataCallBack.
     */
    fun getOTANewVersionInfo(iotId: String, callback: FailWithDataCallback<OTANewVersion>){
        HttpHelper.service?.getOtaUpgradeInfo(iotId)?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(GetOTANewVersionInfoObserver(callback))
    }

    fun updateOTAVersion(iotId:String,newVersion:String,callback: ApiDataCallBack<Int>?){
        HttpHelper.service?.updateOTAVersion(mapOf("iotId" to iotId,"version" to newVersion))
            ?.compose(SchedulerUtils.ioToMain())?.subscribe(
                UpdateOTAVersionObserver(callback)
            )
    }

    fun otaRemind(callback: ApiDataCallBack<OTARemind>){
        HttpHelper.service?.otaRemind()?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(OtaRemindObserver(callback))
    }

    fun getOtaUpgradeList(callback: ApiDataCallBack<OTAUpgradeList>){
        HttpHelper.service?.getOtaUpgradeList()?.compose(SchedulerUtils.ioToMain())
            ?.subscribe(GetOtaUpgradeListObserver(callback))
    }

}
