/*
 * Turns replies of the own server into app callbacks and events. Each observer receives the parsed
 * reply in onFinish, lets BaseObserver's onFinish run first, and then branches on code. A code of
 * 0 passes data on; anything else passes the code and message. ObjectObserver, ListObserver and
 * CodeObserver cover the common reply shapes. The named observers either pick one of these or
 * route results into MXIlopHelper, EventBus or the shared product list.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackDetail
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackReply
import belderix.sdk.ilop.belderix_component.http.bean.GroupAddress
import belderix.sdk.ilop.belderix_component.http.bean.LinkageCond
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth
import belderix.sdk.ilop.belderix_component.http.bean.MeshJson
import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup
import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean
import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean
import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean
import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion
import belderix.sdk.ilop.belderix_component.http.bean.OTARemind
import belderix.sdk.ilop.belderix_component.http.bean.OTAUpgradeList
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo
import belderix.sdk.ilop.belderix_component.http.bean.PushMsgItem
import belderix.sdk.ilop.belderix_component.http.bean.UploadFileBean
import belderix.sdk.ilop.belderix_component.http.bean.AttrConfig
import belderix.sdk.ilop.belderix_component.ilop.bean.FeedbackEvent
import com.alibaba.sdk.android.openaccount.OpenAccountSDK
import com.alibaba.sdk.android.openaccount.OpenAccountService
import com.alibaba.sdk.android.openaccount.callback.LoginCallback
import com.belderix.bta.ApplicationHelper
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.base.FailWithDataCallback
import com.belderix.bta.bean.DeviceIotIdWithUUIDBean
import com.belderix.bta.bean.ProtocolBean
import com.belderix.bta.bean.UpgradeVersionInfo
import com.belderix.bta.data.find.MxProduct
import org.greenrobot.eventbus.EventBus

/** Code 0 hands the data to the callback, any other code the code and message. */
open class ObjectObserver<B>(private val callback: ApiDataCallBack<B>?) : BaseObserver<MXBaseBean<B>>() {
    override fun onFinish(t: MXBaseBean<B>) {
        super.onFinish(t)
        // With a null callback the reply is still finished but nobody hears of it; on success,
        // data itself may be null when the reply omits it.
        if (t.code == 0) callback?.onSuccess(t.data) else callback?.onFail(t.code, t.message)
    }
}

/** Code 0 hands the list (empty when the reply has none) to the callback. */
open class ListObserver<B>(private val callback: ApiDataCallBack<List<B>>) : BaseObserver<MXBaseListBean<B>>() {
    override fun onFinish(t: MXBaseListBean<B>) {
        super.onFinish(t)
        // A code 0 reply without data or list still counts as success: {code:0} gives the callback
        // an empty list.
        if (t.code == 0) callback.onSuccess(t.data?.list ?: emptyList()) else callback.onFail(t.code, t.message)
    }
}

/** Code 0 hands the code itself to the callback. */
open class CodeObserver(private val callback: ApiDataCallBack<Int>?) : BaseObserver<MXBaseBean<Any>>() {
    override fun onFinish(t: MXBaseBean<Any>) {
        super.onFinish(t)
        // onSuccess always receives 0 here, because it only runs when code is 0.
        if (t.code == 0) callback?.onSuccess(t.code) else callback?.onFail(t.code, t.message)
    }
}

/** A login-type reply: code 0 goes on to the account login chain, else a failed FISH_LOGIN_ACT. */
open class LoginObserver : BaseObserver<MXBaseBean<MXAuth>>() {
    override fun onFinish(t: MXBaseBean<MXAuth>) {
        super.onFinish(t)
        // On success the whole reply, with token and identity id, goes to aliLogin. On failure the
        // server's message and code go out as a failed FISH_LOGIN_ACT event.
        if (t.code == 0) MXIlopHelper.aliLogin(t) else MXIlopHelper.postOaEvent("FISH_LOGIN_ACT", t.message, false, t.code)
    }
}

/**
 * Registration replies are handled exactly like login replies.
 */
class OARegisterObserver : LoginObserver()

/**
 * Same handling as LoginObserver; entrance is only kept as a property.
 */
class ResetPwdLoginObserver(val entrance: String?) : LoginObserver()

/** thirdLogin: an openid bound to no account (NOT_BOUND) leads to binding it to a phone. */
class AuthLoginObserver : LoginObserver() {
    override fun onFinish(t: MXBaseBean<MXAuth>) {
        // Code 10404 returns before super.onFinish, so neither BaseObserver's finishing nor the
        // login chain runs. Code 0 and every other code go through LoginObserver as usual.
        if (t.code != NOT_BOUND) return super.onFinish(t)
        val event = com.belderix.bta.event.OAEventMessage()
        event.type = "FISH_LOGIN_THIRD_REGISTER"
        EventBus.getDefault().post(event)
    }

    companion object {
        const val NOT_BOUND = 10404
    }
}

/** The server's logout answer is not used; a 10403 here must not start another logout. */
class LogoutObserver : BaseObserver<MXBaseBean<MXAuth>>() {
    /**
     * Because super.onFinish is not called, BaseObserver never acts on this reply.
     */
    override fun onFinish(t: MXBaseBean<MXAuth>) {}
}

class DownloadMeshObserver : BaseObserver<MXBaseBean<MeshJson>>() {
    override fun onFinish(t: MXBaseBean<MeshJson>) {
        super.onFinish(t)
        // Code 0 imports the downloaded mesh rules and continues the login. Any failure still
        // moves on to the main screen, just without the import.
        if (t.code == 0) MXIlopHelper.importMeshConfigAndLogin(t) else MXIlopHelper.toMainAct()
    }
}

class DownloadMxProductObserver : BaseObserver<MXBaseListBean<MxProduct>>() {
    override fun onFinish(t: MXBaseListBean<MxProduct>) {
        super.onFinish(t)
        val list = t.data?.list
        // Only a successful reply that has a list replaces the global product list; a failure or a
        // missing list keeps the previous products.
        if (t.code == 0 && list != null) {
            // Clearing before addAll replaces the entries instead of appending, so a repeated
            // download does not duplicate products.
            ApplicationHelper.globalProductList.clear()
            ApplicationHelper.globalProductList.addAll(list)
        }
    }
}

/**
 * Uses BaseObserver's default handling only; the mapping is not stored here.
 */
class DownloadAttrConfigObserver : BaseObserver<MXBaseBean<AttrConfig>>()

open class UploadImageObserver(private val callback: ApiDataCallBack<String>) : BaseObserver<MXBaseBean<UploadFileBean>>() {
    override fun onFinish(t: MXBaseBean<UploadFileBean>) {
        super.onFinish(t)
        // A success without data passes null as the url.
        if (t.code == 0) callback.onSuccess(t.data?.url) else callback.onFail(t.code, t.message)
    }
}

/**
 * File uploads share the image-upload handling: the url or the failure goes to the callback.
 */
class UploadFileObserver(callback: ApiDataCallBack<String>) : UploadImageObserver(callback)

class PutPersonalInfoObserver(private val callback: LoginCallback) : BaseObserver<MXBaseBean<PersonalInfo>>() {
    override fun onFinish(t: MXBaseBean<PersonalInfo>) {
        super.onFinish(t)
        if (t.code == 0) {
            // Success reports the account SDK's current session, not data from this reply.
            callback.onSuccess(OpenAccountSDK.getService(OpenAccountService::class.java).session)
        } else {
            // A missing message becomes an empty string, because onFailure is given a non-null
            // String here.
            callback.onFailure(t.code, t.message ?: "")
        }
    }
}

class DelPersonalInfoObserver(private val callback: ApiDataCallBack<String>) : BaseObserver<MXBaseBean<PersonalInfo>>() {
    override fun onFinish(t: MXBaseBean<PersonalInfo>) {
        super.onFinish(t)
        // Deletion has no data to pass on, so success reports an empty string.
        if (t.code == 0) callback.onSuccess("") else callback.onFail(t.code, t.message)
    }
}

/**
 * Like the other one-line subclasses here, this only fixes the type argument of ListObserver,
 * ObjectObserver or CodeObserver.
 */
class FindFAQObserver(callback: ApiDataCallBack<List<MxTitleURLBean>>) : ListObserver<MxTitleURLBean>(callback)

class GetDocURLObserver(callback: ApiDataCallBack<MxTitleURLBean>) : ObjectObserver<MxTitleURLBean>(callback)

class AddFeedbackObserver : BaseObserver<MXBaseBean<FeedbackDetail>>() {
    override fun onFinish(t: MXBaseBean<FeedbackDetail>) {
        super.onFinish(t)
        // Success and failure both post the event with type 0; the reply's data is not passed on.
        EventBus.getDefault().post(FeedbackEvent(0, t.code == 0, t.message))
    }
}

class AddFeedbackReplyObserver : BaseObserver<MXBaseBean<FeedbackReply>>() {
    override fun onFinish(t: MXBaseBean<FeedbackReply>) {
        super.onFinish(t)
        // Same as AddFeedbackObserver but with type 1, so receivers can tell a reply from a new
        // feedback.
        EventBus.getDefault().post(FeedbackEvent(1, t.code == 0, t.message))
    }
}

class FindFeedbackObserver(callback: ApiDataCallBack<List<FeedbackDetail>>) : ListObserver<FeedbackDetail>(callback)

class FindPushMessageObserver(callback: ApiDataCallBack<List<PushMsgItem>>) : ListObserver<PushMsgItem>(callback)

class CheckUpdateAppObserver(callback: ApiDataCallBack<UpgradeVersionInfo>) : ObjectObserver<UpgradeVersionInfo>(callback)

class CheckUpdatePanelObserver(callback: ApiDataCallBack<UpgradeVersionInfo>) : ObjectObserver<UpgradeVersionInfo>(callback)

class CheckProtocolObserver(callback: ApiDataCallBack<ProtocolBean>) : ObjectObserver<ProtocolBean>(callback)

/**
 * The reply is only finished by BaseObserver; nothing is reported back.
 */
class ProtocolReadObserver : BaseObserver<MXBaseBean<Any>>()

/**
 * As with ProtocolReadObserver, no result leaves BaseObserver.
 */
class BindSharedDeviceObserver : BaseObserver<MXBaseBean<Any>>()

class GeoToLocationObserver(callback: ApiDataCallBack<MxLocationBean>) : ObjectObserver<MxLocationBean>(callback)

class GetWeatherLocationObserver(callback: ApiDataCallBack<List<MxLocationBean>>) : ListObserver<MxLocationBean>(callback)

class GetWeatherObserver(callback: ApiDataCallBack<MxWeatherBean>) : ObjectObserver<MxWeatherBean>(callback)

class FindLinkageCondObserver(callback: ApiDataCallBack<List<LinkageCond>>) : ListObserver<LinkageCond>(callback)

class FindDeviceUUIDsObserver(callback: ApiDataCallBack<List<DeviceIotIdWithUUIDBean>>) : ListObserver<DeviceIotIdWithUUIDBean>(callback)

class FindDeviceGroupsObserver(callback: ApiDataCallBack<List<MxDeviceGroup>>) : ListObserver<MxDeviceGroup>(callback)

class SaveGroupObserver(callback: ApiDataCallBack<MxDeviceGroup>) : ObjectObserver<MxDeviceGroup>(callback)

class GetGroupObserver(callback: ApiDataCallBack<MxDeviceGroup>) : ObjectObserver<MxDeviceGroup>(callback)

class GetValidGroupAddressObserver(callback: ApiDataCallBack<GroupAddress>) : ObjectObserver<GroupAddress>(callback)

/**
 * callback may be null, in which case the result is dropped.
 */
class DelGroupsObserver(callback: ApiDataCallBack<Int>?) : CodeObserver(callback)

class UpdateGroupObserver(callback: ApiDataCallBack<Int>) : CodeObserver(callback)

class DelGroupSlaveNodeObserver(callback: ApiDataCallBack<Int>?) : CodeObserver(callback)

class UpdateOTAVersionObserver(callback: ApiDataCallBack<Int>?) : CodeObserver(callback)

/** The reply's data (with the current version) reaches the callback on failure too. */
class GetOTANewVersionInfoObserver(private val callback: FailWithDataCallback<OTANewVersion>) : BaseObserver<MXBaseBean<OTANewVersion>>() {
    override fun onFinish(t: MXBaseBean<OTANewVersion>) {
        super.onFinish(t)
        // Example: a failing code with data present calls onFail(code, message, data); data may
        // still be null there.
        if (t.code == 0) callback.onSuccess(t.data) else callback.onFail(t.code, t.message, t.data)
    }
}

/** Only a reply with data counts as success: the caller reads data.remind. */
class OtaRemindObserver(private val callback: ApiDataCallBack<OTARemind>) : BaseObserver<MXBaseBean<OTARemind>>() {
    override fun onFinish(t: MXBaseBean<OTARemind>) {
        super.onFinish(t)
        val data = t.data
        // Example: {code:0} with no data calls onFail(0, message), so a code of 0 can arrive in
        // onFail.
        if (t.code == 0 && data != null) callback.onSuccess(data) else callback.onFail(t.code, t.message)
    }
}

/**
 * Same as ObjectObserver; the list inside the data may still be null.
 */
class GetOtaUpgradeListObserver(callback: ApiDataCallBack<OTAUpgradeList>) : ObjectObserver<OTAUpgradeList>(callback)
