/*
 * Robolectric tests against CloudTest's cloud: each test signs in, calls MXIlopHelper, then checks
 * the callback's data and what the cloud recorded in its requests, accounts and tables.
 * Asynchronous calls are waited for with idleUntil. Calls that give no callback are waited for
 * through the number of requests served on their path. The order inside each test matters, since
 * later calls read what earlier ones changed on the cloud.
 */
package belderix.sdk.ilop.belderix_component.ilop

import belderix.sdk.ilop.belderix_component.http.bean.GroupAddress
import belderix.sdk.ilop.belderix_component.http.bean.LinkageCond
import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup
import belderix.sdk.ilop.belderix_component.http.bean.MxGroupNode
import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean
import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean
import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion
import belderix.sdk.ilop.belderix_component.http.bean.OTARemind
import belderix.sdk.ilop.belderix_component.http.bean.OTAUpgradeList
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import com.alibaba.sdk.android.openaccount.OpenAccountSDK
import com.alibaba.sdk.android.openaccount.OpenAccountService
import com.alibaba.sdk.android.openaccount.callback.LoginCallback
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.ApplicationHelper
import com.belderix.bta.CloudTest
import com.belderix.bta.aep.oa.OAUIInitHelper
import com.belderix.bta.base.ApiDataCallBack
import com.belderix.bta.base.FailWithDataCallback
import com.belderix.bta.bean.DeviceIotIdWithUUIDBean
import com.belderix.bta.bean.ProtocolBean
import com.belderix.bta.bean.UpgradeVersionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import qk.sdk.mesh.meshsdk.MeshHelper
import qk.sdk.mesh.meshsdk.mesh.MeshNetwork
import java.io.File

/** MXIlopHelper's calls that no page makes, each as a caller would make it. */
@RunWith(RobolectricTestRunner::class)
class MXIlopHelperCallsTest : CloudTest() {

    /** Makes the call and waits for its callback; fails on onFail. */
    private fun <T> answer(call: (ApiDataCallBack<T>) -> Unit): T? {
        // These locals are captured by the callback; done ends the wait whichever callback method
        // runs.
        var done = false
        var value: T? = null
        var failure: String? = null
        call(object : ApiDataCallBack<T>() {
            override fun onSuccess(data: T?) { value = data; done = true }

            override fun onFail(code: Int, msg: String?) { failure = "$code $msg"; done = true }
        })
        idleUntil { done }
        // A failure fails the test here, with "code msg" as the checked value; a success with null
        // data returns null.
        assertNull(failure)
        return value
    }

    /**
     * The number of requests the cloud has recorded on this path.
     */
    private fun served(path: String) = cloud.requests.count { it.path == path }

    @Test
    fun productsAndConfiguration() {
        signIn()
        MXIlopHelper.downloadMxProduct()
        MXIlopHelper.downloadAttrConfig()
        MXIlopHelper.userStat()
        // These three calls take no callback, so the test waits on their effects: every cloud
        // product in the global list, and each config path served exactly once.
        idleUntil { ApplicationHelper.globalProductList.size == cloud.products.size }
        idleUntil { served("/app/v1/config/attr/mapping") == 1 && served("/app/v1/user/stat") == 1 }
        assertEquals("pkLight01", ApplicationHelper.globalProductList[0].product_key)
    }

    @Test
    fun profileSendsOnlyTheGivenFieldsAndCanBeDeleted() {
        signIn()
        var session: OpenAccountSession? = null
        // The first argument is left empty, and the request body is then checked to hold no
        // "head_url", so an empty value is not sent.
        MXIlopHelper.putPersonalInfo("", "Neo", object : LoginCallback {
            override fun onSuccess(s: OpenAccountSession) { session = s }

            override fun onFailure(code: Int, msg: String) {}
        })
        idleUntil { session != null }
        assertEquals("u1001", session!!.userId)
        assertEquals("Neo", cloud.account("u1001")!!.nickname)
        assertFalse(String(cloud.requests.last { it.path == "/app/v1/user/updateInfo" }.raw).contains("head_url"))
        assertEquals("", answer<String> { MXIlopHelper.delPersonalInfo(it) })
        assertNull(cloud.account("u1001"))
    }

    @Test
    fun uploadsAnswerTheStoredFilesUrl() {
        signIn()
        // The stored account number is sent with the upload and lands in the cloud's "files"
        // table.
        MXPreference.setUserAccount("13800000000")
        val file = File(AApplication.getInstance().cacheDir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertTrue(answer<String> { MXIlopHelper.uploadImage(file, it) }!!.endsWith("/photo.png"))
        // The log upload's URL ends in /log.log whatever the local file is called.
        assertTrue(answer<String> { MXIlopHelper.uploadFile(file, it) }!!.endsWith("/log.log"))
        assertEquals("13800000000", cloud.table("files").last().getString("phone"))
    }

    @Test
    fun weatherPlacesAndWeather() {
        signIn()
        // Coordinates give a location key, a partial name finds matching places, and a key gives
        // the weather there.
        assertEquals("101020100", answer<MxLocationBean> { MXIlopHelper.geoToLocation(121.5f, 31.2f, it) }!!.location_key)
        assertEquals(listOf("Beijing"), answer<List<MxLocationBean>> { MXIlopHelper.getWeatherLocation("bei", it) }!!.map { it.name })
        assertEquals("Sunny", answer<MxWeatherBean> { MXIlopHelper.getWeather("101010100", it) }!!.weather_text)
    }

    @Test
    fun groupsWhatOneCallChangesTheNextReads() {
        signIn()
        // Saving the group takes the address that was handed out, so the next request gives a
        // different one.
        val address = answer<GroupAddress> { MXIlopHelper.getValidGroupAddress("h2001", it) }!!.group_address
        val nodes = listOf(MxGroupNode("iot3001", 1), MxGroupNode("iot3002"))
        val id = answer<MxDeviceGroup> { MXIlopHelper.saveGroup("r5001", "Living room", "Lamps", "h2001", "light", address, nodes, it) }!!.group_id
        assertTrue(answer<GroupAddress> { MXIlopHelper.getValidGroupAddress("h2001", it) }!!.group_address != address)
        // An empty name leaves the stored name unchanged, as the following getGroup shows.
        answer<Int> { MXIlopHelper.updateGroup(id, "", null, null, null, it) }
        assertEquals("Lamps", answer<MxDeviceGroup> { MXIlopHelper.getGroup(id, it) }!!.name)
        answer<Int> { MXIlopHelper.updateGroup(id, "Lights", null, null, null, it) }
        answer<Int> { MXIlopHelper.delGroupSlaveNode(id, "iot3002", it) }
        val group = answer<MxDeviceGroup> { MXIlopHelper.getGroup(id, it) }!!
        assertEquals("Lights", group.name)
        assertEquals(listOf("iot3001"), group.nodes.map { it.iotid })
        // The node created with 1 stays master after the other node is removed.
        assertEquals(1, group.nodes[0].is_master())
        answer<Int> { MXIlopHelper.delGroups(listOf(id), it) }
        assertTrue(answer<List<MxDeviceGroup>> { MXIlopHelper.findDeviceGroups("h2001", it) }!!.none { it.group_id == id })
    }

    @Test
    fun firmwareUpdateIsOfferedUntilTheNewVersionIsReported() {
        signIn()
        var offer: OTANewVersion? = null
        var failure: Int? = null
        val callback = object : FailWithDataCallback<OTANewVersion> {
            override fun onSuccess(data: OTANewVersion?) { offer = data }

            override fun onFail(code: Int, msg: String?, data: OTANewVersion?) { failure = code; offer = data }
        }
        MXIlopHelper.getOTANewVersionInfo("iot3001", callback)
        idleUntil { offer != null }
        assertEquals("1.1.0", offer!!.version)
        assertTrue(answer<OTARemind> { MXIlopHelper.otaRemind(it) }!!.remind)
        assertEquals(1, answer<OTAUpgradeList> { MXIlopHelper.getOtaUpgradeList(it) }!!.list!!.size)

        assertEquals(0, answer<Int> { MXIlopHelper.updateOTAVersion("iot3001", "1.1.0", it) })
        // One callback serves both queries; offer is reset so that the wait needs a fresh answer.
        offer = null
        // After the version is reported, the query ends in onFail with a non-zero code, yet still
        // carries data whose current_version is the reported one.
        MXIlopHelper.getOTANewVersionInfo("iot3001", callback)
        idleUntil { offer != null }
        assertTrue(failure != null && failure != 0)
        assertEquals("1.1.0", offer!!.current_version)
        // With nothing left to update, the reminder turns off and the upgrade list is empty.
        assertFalse(answer<OTARemind> { MXIlopHelper.otaRemind(it) }!!.remind)
        assertTrue(answer<OTAUpgradeList> { MXIlopHelper.getOtaUpgradeList(it) }!!.list!!.isEmpty())
    }

    @Test
    fun appAndPanelUpdatesAndThePrivacyDocument() {
        signIn()
        assertEquals("1.1.0", answer<UpgradeVersionInfo> { MXIlopHelper.checkUpdateApp("1.0.0", it) }!!.version)
        // the newest version sent (or a later one): no update
        assertNull(answer<UpgradeVersionInfo> { MXIlopHelper.checkUpdateApp("1.1.0", it) })
        assertNull(answer<UpgradeVersionInfo> { MXIlopHelper.checkUpdateApp("1.10", it) })
        // The panel check takes no version and answers with the cloud's newest panel.
        assertEquals("2.0.1", answer<UpgradeVersionInfo> { MXIlopHelper.checkUpdatePanel(it) }!!.version)
        val doc = answer<ProtocolBean> { MXIlopHelper.checkProtocol(it) }!!
        assertTrue(doc.changed)
        // protocolRead has no callback, so the test waits until the read request has been served
        // once; after that the document no longer counts as changed.
        MXIlopHelper.protocolRead(doc.doc_id)
        idleUntil { served("/app/v1/privacy/read") == 1 }
        assertFalse(answer<ProtocolBean> { MXIlopHelper.checkProtocol(it) }!!.changed)
    }

    @Test
    fun linkageConditionsAndDeviceUuids() {
        signIn()
        assertEquals("LightSwitch", answer<List<LinkageCond>> { MXIlopHelper.findLinkageCond("iot3001", it) }!![0].identifier)
        val uuids = answer<List<DeviceIotIdWithUUIDBean>> { MXIlopHelper.findDeviceUUIDs(it) }!!
        // The UUIDs come back in the same order as the cloud's device list.
        assertEquals(cloud.devices.map { it.uuid }, uuids.map { it.uuid })
    }

    @Test
    fun clearMeshKeepsNetKeyZeroAndLogoutCleansTheAccount() {
        signIn()
        val net = MeshHelper.requireMeshNetwork()
        net.addNetKey(MeshNetwork.NetworkKey(0, "N0"))
        net.addNetKey(MeshNetwork.NetworkKey(1, "N1"))
        net.addAppKey(MeshNetwork.ApplicationKey(0, 0, "A0"))
        net.addAppKey(MeshNetwork.ApplicationKey(1, 1, "A1"))
        net.nodes.add(MeshNetwork.ProvisionedMeshNode("uuid", 2))
        net.addGroup(MeshNetwork.Group(0xC000, "g"))
        // clearMesh changes the network in place, so the same net object is checked afterwards.
        MXIlopHelper.clearMesh()
        assertEquals(listOf("N0"), net.netKeys.map { it.key })
        assertEquals(listOf("A1"), net.appKeys.map { it.key })
        assertTrue(net.nodes.isEmpty() && net.groups.isEmpty())

        // Logout ends the account session; unbinding then drops the channel's bound token and the
        // signed-in state.
        MXIlopHelper.aliLogout()
        assertNull(OpenAccountSDK.getService(OpenAccountService::class.java).session)
        MXIlopHelper.aliUnBindAccountAndClearData()
        assertNull(MobileChannel.getInstance().boundToken)
        assertFalse(isSignedIn())
    }

    @Test
    fun pushStopsAndRestartsOnce() {
        // There is no signIn because push state is local; stopping twice and restarting twice each
        // end in the single expected state, so a repeated call changes nothing further.
        OAUIInitHelper.stopMobPush()
        OAUIInitHelper.stopMobPush()
        assertTrue(OAUIInitHelper.isPushStopped())
        OAUIInitHelper.reStartMobPush()
        OAUIInitHelper.reStartMobPush()
        assertFalse(OAUIInitHelper.isPushStopped())
    }
}
