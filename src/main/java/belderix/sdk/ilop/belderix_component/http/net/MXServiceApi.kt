package belderix.sdk.ilop.belderix_component.http.net

import com.belderix.bta.bean.DeviceIotIdWithUUIDBean
import com.belderix.bta.bean.ProtocolBean
import com.belderix.bta.bean.UpgradeVersionInfo
import com.belderix.bta.data.find.MxProduct

import io.reactivex.Observable

import belderix.sdk.ilop.belderix_component.H5Load.bean.DevicePanelInfo
import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean
import belderix.sdk.ilop.belderix_component.http.base.MXBaseListBean
import belderix.sdk.ilop.belderix_component.http.base.MXEmptyBean
import belderix.sdk.ilop.belderix_component.http.bean.ActionRule
import belderix.sdk.ilop.belderix_component.http.bean.AttrConfig
import belderix.sdk.ilop.belderix_component.http.bean.BindDevice
import belderix.sdk.ilop.belderix_component.http.bean.DeviceRules
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackDetail
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackReply
import belderix.sdk.ilop.belderix_component.http.bean.FeedbackUnread
import belderix.sdk.ilop.belderix_component.http.bean.GetMeshNetKey
import belderix.sdk.ilop.belderix_component.http.bean.GroupAddress
import belderix.sdk.ilop.belderix_component.http.bean.LinkageCond
import belderix.sdk.ilop.belderix_component.http.bean.MXAuth
import belderix.sdk.ilop.belderix_component.http.bean.MeshJson
import belderix.sdk.ilop.belderix_component.http.bean.MeshUUID
import belderix.sdk.ilop.belderix_component.http.bean.MxDeviceGroup
import belderix.sdk.ilop.belderix_component.http.bean.MxLocationBean
import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean
import belderix.sdk.ilop.belderix_component.http.bean.MxWeatherBean
import belderix.sdk.ilop.belderix_component.http.bean.OTANewVersion
import belderix.sdk.ilop.belderix_component.http.bean.OTARemind
import belderix.sdk.ilop.belderix_component.http.bean.OTAUpgradeList
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo
import belderix.sdk.ilop.belderix_component.http.bean.PushMsgItem
import belderix.sdk.ilop.belderix_component.http.bean.PushRecordUnread
import belderix.sdk.ilop.belderix_component.http.bean.SensorRule
import belderix.sdk.ilop.belderix_component.http.bean.UploadFileBean
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnRule

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

@JvmSuppressWildcards
interface MXServiceApi{

    /**
     * HTTP 接口
     */

    //region OTA
    /**
     * OTA推送开关
     */
    @GET("/app/v1/ota/remind")
    fun otaRemind(): Observable<MXBaseBean<OTARemind>>

    /**
     * 获取单个设备升级包
     * @param: iotid: 设备的iotid
     */
    @GET("/app/v1/ota/newVersion")
    fun getOtaUpgradeInfo(@Query("iotid") iotId: String): Observable<MXBaseBean<OTANewVersion>>

    /**
     * 获取设备版本信息
     */
    @GET("/app/v1/ota/device")
    fun getOtaUpgradeList(): Observable<MXBaseBean<OTAUpgradeList>>

    /**
     * 更新设备版本信息
     * @return: MXBaseBean
     */
    @PUT("/app/v1/device/version/update")
    fun updateOTAVersion(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 获取面板信息
     */
    @GET("/app/v1/panel/h5/upgradeInfo")
    fun getPanelInfo(@Query("stamp") stamp: String, @Query("product_key") pk: String): Observable<MXBaseBean<DevicePanelInfo>>
    //endregion OTA

    //region 面板

    /**
     * 下载h5包
     */
    @Streaming
    @GET
    fun downLoadH5ZipFile(@Url path: String): Observable<ResponseBody>
    //endregion 面板

    //region 虚拟按钮
    /**
     * 增加虚拟按钮
     */
    @POST("/app/v1/virtual/create")
    fun addVirtualBtn(@Body data: Map<String, String>): Observable<MXBaseBean<VirtualBtnBean>>

    /**
     * 更新虚拟按钮
     */
    @PUT("/app/v1/virtual/update")
    fun updateVirtualBtn(@Body data: VirtualBtnBean): Observable<MXBaseBean<Any>>

    /**
     * 删除虚拟按钮
     */
    @HTTP(path="/app/v1/virtual/delete", hasBody = true, method = "DELETE")
    fun deleteVirtualBtn(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 获取虚拟按钮
     */
    @GET("/app/v1/virtual/list")
    fun getVirtualBtns(@Query("homeid") home_id: String): Observable<MXBaseListBean<VirtualBtnBean>>

    /**
     * 获取虚拟单个按钮信息
     */
    @GET("/app/v1/virtual/info")
    fun getVirtualBtnInfo(@Query("virtual_id") virtual_id: Long): Observable<MXBaseBean<VirtualBtnRule>>

    /**
     * 创建虚拟动作
     */
    @POST("/app/v1/virtual/action/create")
    fun createVirtualAction(@Body data: Map<String, Any>): Observable<MXBaseBean<ActionRule>>

    /**
     * 更新虚拟动作
     */
    @PUT("/app/v1/virtual/action/update")
    fun updateVirtualAction(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 删除虚拟动作
     */
    @HTTP(path="/app/v1/virtual/action/delete", hasBody = true, method = "DELETE")
    fun deleteVirtualRule(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 删除虚拟动作提交
     */
    @HTTP(path="/app/v1/virtual/action/delCommit", hasBody = true, method = "DELETE")
    fun delVirtualRuleCommit(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>
    //endregion 虚拟按钮

    //region 天气
    /**
     * 地理坐标转locationKey
     * @param: lat: 纬度
     * @param: lon: 经度
     */
    @GET("/app/v1/weather/geoToLocation")
    fun geoToLocation(@Query("lon") lon: String, @Query("lat") lat: String): Observable<MXBaseBean<MxLocationBean>>

    /**
     * 通过搜索获取locationKey
     * @param: keyword: 市名，中文
     */
    @GET("/app/v1/weather/location")
    fun getWeatherLocation(@Query("keyword") keyword: String): Observable<MXBaseListBean<MxLocationBean>>

    /**
     * 获取天气信息
     * @param: locationKey: 位置key
     */
    @GET("/app/v1/weather/oneHour")
    fun getWeather(@Query("location_key") locationKey: String): Observable<MXBaseBean<MxWeatherBean>>
    //endregion 天气

    //region MESH配网

    /**
     * 获取mesh网络key
     * @param: home_id: 家庭id
     */
    @GET("/app/v1/home/mesh/networkKey")
    fun getMeshNetwork(@Query("homeid") home_id: String): Observable<MXBaseBean<GetMeshNetKey>>

    /**
     * Reads the stored mesh rule for one home and uses the same homeid query key as
     * getMeshNetwork. The result type MeshJson is the same type that uploadMeshJson returns, so a
     * change to MeshJson's fields changes how both the download reply and the upload reply are
     * parsed.
     */
    @GET("/app/v1/home/mesh/rule")
    fun downloadMeshJson(@Query("homeid") homeId: String): Observable<MXBaseBean<MeshJson>>

    /**
     * Sends a flat Map<String, String> as the request body, so every value must already be a
     * string. Numbers or nested mesh data have to be turned into text by the caller before this
     * call, and the map is then serialized by whatever converter the Retrofit instance uses. The
     * reply is parsed as MeshJson, just as it is for downloadMeshJson.
     */
    @PUT("/app/v1/home/mesh/update")
    fun uploadMeshJson(@Body data: Map<String, String>): Observable<MXBaseBean<MeshJson>>

    /**
     * 获取iotid对应的meshid和mesh地址
     * @param: iotid: 设备的iotID
     */
    @GET("/app/v1/device/info")
    fun getMeshIdByIotId(@Query("iotid") iotid: String): Observable<MXBaseBean<MeshUUID>>

    /**
     * 绑定设备
     */
    @POST("/app/v1/device/bind")
    fun bindDevice(@Body data: BindDevice): Observable<MXBaseBean<BindDevice>>

    /**
     * 绑定共享设备
     */
    @POST("/app/v1/device/bindShared")
    fun bindSharedDevice(@Body data: Map<String, String>): Observable<MXBaseBean<Any>>

    /**
     * 解绑设备
     */
    @PUT("/app/v1/device/reset")
    fun unbindDevice(@Body data: Map<String, String>): Observable<MXBaseBean<MXEmptyBean>>

    /**
     * 设备所属方解绑共享设备
     */
    @HTTP(path="/app/v1/device/forceUnbind", hasBody = true, method = "DELETE")
    fun unBindIlopDevice(@Body data: Map<String, String>): Observable<MXBaseBean<MXEmptyBean>>

    /**
     * 被共享方解绑共享设备
     */
    @HTTP(path="/app/v1/device/unbindShared", hasBody = true, method = "DELETE")
    fun unbindSharedDevice(@Body data: Map<String, Any>): Observable<MXBaseBean<MXEmptyBean>>

    /**
     * 修改设备昵称
     */
    @PUT("/app/v1/device/updateNickname")
    fun updateDeviceName(@Body data: Map<String, String>): Observable<MXBaseBean<MXEmptyBean>>

    /**
     * 更新本地按钮rule
     */
    @PUT("/app/v1/device/prop/name")
    fun updateRuleButtonName(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 查询当前家庭下用户授权的所有产品
     */
    @GET("/app/v1/product/list")
    fun findProductConfigList(): Observable<MXBaseListBean<MxProduct>>

    /**
     * 查询当前uuid对应的iotid
     */
    @GET("/app/v1/device/uuid")
    fun findDeviceUUIDs(): Observable<MXBaseListBean<DeviceIotIdWithUUIDBean>>
    //endregion

    //region 规则

    /**
     * 拉取资源，联动条件资源
     */
    @GET("/app/v1/device/linkage/cond")
    fun findLinkageCond(@Query("iotid") iotId: String): Observable<MXBaseListBean<LinkageCond>>

    /**
     * 创建传感器联动规则
     */
    @POST("/app/v1/device/sensor/create")
    fun createSensorRule(@Body data: DeviceRules.DeviceSensorRule): Observable<MXBaseBean<ActionRule>>

    /**
     * 更新传感器联动规则
     */
    @PUT("/app/v1/device/sensor/update")
    fun updateDeviceRule(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 删除传感器联动规则
     */
    @HTTP(path="/app/v1/device/sensor/delete", hasBody = true, method = "DELETE")
    fun deleteSensorRule(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 删除传感器联动提交commit
     */
    @HTTP(path="/app/v1/device/sensor/delCommit", hasBody = true, method = "DELETE")
    fun delDeviceRuleCommit(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 传感器联触发条件下可选的子设备属性和属性值
     */
    @GET("/app/v1/device/sensor/rule")
    fun getSensorRule(@Query("iotid") iotid: String, @Query("identifier") identifier: String, @Query("value") value: String): Observable<MXBaseListBean<SensorRule>>

    /**
     * 获取设备所有规则
     */
    @GET("/app/v1/device/allRules")
    fun getAllRulesByIotId(@Query("bind_iotid") iotid: String): Observable<MXBaseBean<DeviceRules>>


    /**
     * 获取可用的组地址
     */
    @GET("/app/v1/device/group/ctrl/address")
    fun getValidGroupAddress(@Query("network_key") network_key: String): Observable<MXBaseBean<GroupAddress>>

    /**
     * 获取所有的组
     */
    @GET("/app/v1/device/group/ctrl/list")
    fun findGroups(@Query("network_key") network_key: String): Observable<MXBaseListBean<MxDeviceGroup>>

    /**
     * 获取详情组
     */
    @GET("/app/v1/device/group/ctrl/info")
    fun getGroup(@Query("group_id") group_id: Int): Observable<MXBaseBean<MxDeviceGroup>>

    /**
     * 新增组 集合/子组
     */
    @POST("/app/v1/device/group/ctrl/create")
    fun saveGroup(@Body data: Map<String, Any>): Observable<MXBaseBean<MxDeviceGroup>>

    /**
     * 更新组 集合/子组
     */
    @PUT("/app/v1/device/group/ctrl/update")
    fun updateGroup(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 删除集合/子组
     */
    @HTTP(path="/app/v1/device/group/ctrl/delete", hasBody = true, method = "DELETE")
    fun delGroups(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>

    /**
     * 删除组节点
     */
    @HTTP(path="/app/v1/device/group/ctrl/node/delete", hasBody = true, method = "DELETE")
    fun delGroupNode(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>
    //endregion

    //region 帮助中心

    /**
     * 获取故障问卷
     */
    @GET("/app/v1/help/faqList")
    fun findFAQ(@QueryMap data: Map<String, Any>): Observable<MXBaseListBean<MxTitleURLBean>>

    /**
     * 获取对应类型的帮助文档
     */
    @GET("/app/v1/help/docInfo")
    fun getDocumentURL(@Query("doc_type") type: Int): Observable<MXBaseBean<MxTitleURLBean>>

    //endregion 帮助中心

    //region 用户
    /**
     * 用户注册
     */
    @POST("/app/v1/auth/register")
    fun register(@Body data: Map<String, Any>): Observable<MXBaseBean<MXAuth>>

    /**
     * 忘记密码
     */
    @POST("/app/v1/auth/resetPwdLogin")
    fun resetPwdLogin(@Body map: Map<String, Any>): Observable<MXBaseBean<MXAuth>>

    /**
     * 登录
     */
    @POST("/app/v1/auth/login")
    fun login(@Body data: Map<String, Any>): Observable<MXBaseBean<MXAuth>>

    /**
     * 获取验证码
     */
    @POST("/app/v1/auth/sendVerifyCode")
    fun sendIdentyCode(@Body data: Map<String, Any>): Observable<MXBaseBean<MXAuth>>

    /**
     * 资源校验
     */
    @GET("/app/v1/user/stat")
    fun user(): Observable<MXBaseBean<MXEmptyBean>>

    /**
     * 检验验证码
     */
    @POST("/app/v1/auth/checkVerifyCode")
    fun checkIdentyCode(@Body data: Map<String, Any>): Observable<MXBaseBean<MXAuth>>

    /**
     * 登出
     */
    @GET("/app/v1/user/logout")
    fun logout(): Observable<MXBaseBean<MXAuth>>

    /*
     * 获取用户信息
     */
    @GET("/app/v1/user/info")
    fun getPersonalInfo(): Observable<MXBaseBean<PersonalInfo>>

    //region 第三方登录、注册
    /**
     * 第三方登录
     */
    @POST("/app/v1/auth/thirdLogin")
    fun thirdLogin(@Body data: Map<String, Any>): Observable<MXBaseBean<MXAuth>>

    /**
     * 第三方注册
     */
    @POST("/app/v1/auth/thirdRegister")
    fun thirdRegister(@Body data: Map<String, Any>): Observable<MXBaseBean<MXAuth>>
    //endregion

    //region 区域关联

    /**
     * 通过手机号获取身份id
     */
    @GET("/app/v1/user/getIdentityid")
    fun getIdentityIdByPhone(@Query("phone") phone: String, @Query("area") area: String, @Query("account_type") account_type: Int): Observable<MXBaseBean<MXAuth>>

    /**
     * Calls the same path as getIdentityIdByPhone and differs only in its first query key, email
     * instead of phone; area and account_type are sent the same way. With an email given, the
     * request becomes /app/v1/user/getIdentityid?email=…&area=…&account_type=…, and Retrofit
     * URL-encodes each value. All three parameters are non-null Kotlin types, so none of the query
     * keys can be left out.
     */
    @GET("/app/v1/user/getIdentityid")
    fun getIdentityIdByEmail(@Query("email") email: String, @Query("area") area: String, @Query("account_type") account_type: Int): Observable<MXBaseBean<MXAuth>>

    /**
     * 关联用户
     */
    @PUT("/app/v1/user/syncIdentityid")
    fun putIdentityId(@Body data: MXAuth): Observable<MXEmptyBean>

    /**
     * 更改用户昵称
     */
    @PUT("/app/v1/user/updateInfo")
    fun putPersonalInfo(@Body data: Map<String, String>): Observable<MXBaseBean<PersonalInfo>>

    /**
     * 删除用户信息
     */
    @DELETE("/app/v1/user/delete")
    fun delPersonalInfo(): Observable<MXBaseBean<PersonalInfo>>
    //endregion

    //region 隐私协议签署

    /**
     * 隐私协议签署状态检测
     */
    @GET("/app/v1/privacy/change")
    fun checkProtocol(): Observable<MXBaseBean<ProtocolBean>>

    /**
     * 隐私协议签署
     */
    @POST("/app/v1/privacy/read")
    fun protocolRead(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>
    //endregion

    //endregion 用户

    //region 反馈

    /**
     * 查询用户意见反馈列表
     */
    @GET("/app/v1/feedback/list")
    fun findFeedback(@Query("page_no") page: Int, @Query("page_size") pageSize: Int): Observable<MXBaseListBean<FeedbackDetail>>

    /**
     * 获取意见反馈详情
     */
    @GET("/app/v1/feedback/msgList")
    fun findFeedbackRely(
        @Query("feedback_id") feedbackId: Long,
        @Query("page_no") page: Int,
        @Query("page_size") pageSize: Int
    ): Observable<MXBaseListBean<FeedbackReply>>

    /**
     * 发送意见反馈
     */
    @POST("/app/v1/feedback/submit")
    fun addFeedback(@Body data: Map<String, Any>): Observable<MXBaseBean<FeedbackDetail>>

    /**
     * 回复意见反馈
     */
    @POST("/app/v1/feedback/sendMsg")
    fun addFeedbackRely(@Body data: Map<String, Any>): Observable<MXBaseBean<FeedbackReply>>

    /**
     * 检查未读客服消息
     */
    @GET("/app/v1/feedback/unread")
    fun checkFeedbackUnread(): Observable<MXBaseBean<FeedbackUnread>>
    //endregion

    //region 推送消息

    /**
     * 查询用户接受通知列表
     */
    @GET("/app/v1/user/pushRecord")
    fun findPushMsg(@Query("page_no") current_page: Int, @Query("page_size") page_size: Int): Observable<MXBaseListBean<PushMsgItem>>

    /**
     * 检查用户未读推送通知
     */
    @GET("/app/v1/user/pushRecord/unread")
    fun checkPushRecordUnread(): Observable<MXBaseBean<PushRecordUnread>>

    /**
     * 删除推送消息
     */
    @HTTP(path="/app/v1/user/pushRecord/delete", hasBody = true, method = "DELETE")
    fun deletePushRecord(@Body data: Map<String, Any>): Observable<MXBaseBean<Any>>
    //endregion 推送消息

    //region 其他

    /**
     * 获取第三方配置的设备映射类型
     */
    @GET("/app/v1/config/attr/mapping")
    fun findAttrConfig(): Observable<MXBaseBean<AttrConfig>>

    /**
     * 检查APP升级
     */
    @GET("/app/v2/help/upgradeInfo")
    fun checkUpdateApp(@Query("version") version: String): Observable<MXBaseBean<UpgradeVersionInfo>>

    /**
     * 检查面板升级
     */
    @GET("/app/v1/panel/upgradeInfo")
    fun checkUpdatePanel(): Observable<MXBaseBean<UpgradeVersionInfo>>

    /**
     * 上传日志
     */
    @Multipart
    @POST("/app/v1/oss/uploadLog")
    fun uploadLog(@Part data: MultipartBody.Part, @Part("phone") phoneBody: RequestBody?): Observable<MXBaseBean<UploadFileBean>>

    /**
     * 上传图片
     */
    @Multipart
    @POST("/app/v1/oss/uploadImage")
    fun uploadImage(@Part data: MultipartBody.Part): Observable<MXBaseBean<UploadFileBean>>

    //endregion

    @DELETE
    fun fetchOwnServerDELETE(@Url url: String, @QueryMap data: Map<String, Any>): Observable<MXBaseBean<Any>>

    @PUT
    fun fetchOwnServerPUT(@Url url: String, @Body data: Map<String, Any>): Observable<MXBaseBean<Any>>

    @POST
    fun fetchOwnServerPOST(@Url url: String, @QueryMap data: Map<String, Any>): Observable<MXBaseBean<Any>>

    @GET
    fun fetchOwnServerGET(@Url url: String, @QueryMap data: Map<String, Any>): Observable<MXBaseBean<Any>>
}
