/*
 * Drives a paged list of device messages: it builds query requests for the message-center record
 * endpoint, turns each reply into list items with date titles, and reports to the UI through
 * numbered messages sent via its base class. refreshRecentMessages resets the paging state and
 * asks for the newest page. loadMoreMessage asks again with the cursor that handleData lowers to
 * the smallest id seen. Both reply handlers tell a first page from a later one by the maxId the
 * request carried, so reset must run before a refresh builds its request. modifyMessageRecord
 * marks messages read through a separate endpoint, and its reply is routed by path.
 */
package com.belderix.bta.page.message.pagecontrol;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.belderix.bta.ILog;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.base.BaseControlBusiness;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.DateItemData;
import com.belderix.bta.page.message.data.DeviceMessageData;
import com.belderix.bta.page.message.data.DeviceMessageItemData;
import com.belderix.bta.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.belderix.bta.page.message.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备告警Fragment对应的类
 */
public class MessageDeviceFragmentBusiness extends BaseControlBusiness<IMessageDeviceFragmentOpe> {
    private static final String TAG = "MessageDeviceFragmentBusiness";
    private MessagePageRecycleViewPullAdapter mRecycleViewAdapter;
    // 从1开始
    private static final int fisrtPageIndex = 1;
    private static final int pageSize = 20;
    // 当前需要加载的页码
    private int needloadPageNum = 1;
    // 下一次请求使用的maxId
    private long mNeedLoadPageMaxId;
    private DateUtils mDateUtils;
    // 记录上一条消息的时间
    private String mPreDate = "1000";

    public MessageDeviceFragmentBusiness(IMessageDeviceFragmentOpe iMessageRecycleViewPullOpe) {
        super(iMessageRecycleViewPullOpe);
    }

    @Override
    protected AHandler initUIHandler(IMessageDeviceFragmentOpe iMessageRecycleViewPullOpe) {
        return new MessageDeviceFragmentHandler(iMessageRecycleViewPullOpe);
    }

    /**
     * 刷新最新数据
     */
    public void refreshRecentMessages(boolean needShowProgress) {
        // reset comes first so the request built below carries pageNo 1 and maxId Long.MAX_VALUE,
        // which the reply handlers read as a first page.
        reset();
        sendCustomMessage(4099,null);
        if (needShowProgress){
            sendRequestStartMessage();
        }
        loadDeviceMessage(needloadPageNum, mNeedLoadPageMaxId);
    }

    private void reset(){
        needloadPageNum = fisrtPageIndex;
        mNeedLoadPageMaxId = Long.MAX_VALUE;
        mPreDate = "1000";
    }

    /**
     * 加载更多消息
     */
    public void loadMoreMessage() {
        ILog.d(TAG,"------loadMoreMessage");
        // Reuses the current cursor, so calling this again before the previous reply has lowered
        // mNeedLoadPageMaxId sends the same maxId twice.
        loadDeviceMessage(needloadPageNum, mNeedLoadPageMaxId);
    }

    /*************查询设备告警消息**********************/
    @Deprecated
    // 获取设备消息(/message/center/record/query 1.0.6 version)
    public void loadDeviceMessage(int pageNum){
        // Sends neither sortType nor maxId, so its replies fail the maxId test in
        // onRequestSucessed and take the load-more branch even when pageNum is 1.
        Map<String,Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType","device");
        requestDTO.put("type","MESSAGE");
        requestDTO.put("pageNo",pageNum);
        requestDTO.put("pageSize",pageSize);
        Map<String,Object> params = new HashMap<>();
        params.put("requestDTO",requestDTO);
        IoTRequest request = mAPIClientBusiness.buildRequest(
                "1.0.6",
                "/message/center/record/query",
                params);
        mAPIClientBusiness.sendRequest(request);
    }

    /**
     * 获取设备消息(/message/center/record/query 1.0.6 version)
     * @param pageNum
     * @param maxId
     */
    public void loadDeviceMessage(int pageNum,long maxId){
        // The reply handlers read pageNo and maxId back out of this map, casting pageNo to int and
        // comparing maxId with a boxed Long.MAX_VALUE, so both keys and their Integer and Long
        // types must be kept.
        Map<String,Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType","device");
        requestDTO.put("type","MESSAGE");
        requestDTO.put("sortType",2);
        requestDTO.put("pageNo",pageNum);
        // onRequestSucessed also uses pageSize to decide that the end of data is reached.
        requestDTO.put("pageSize",pageSize);
        requestDTO.put("minId",0);
        requestDTO.put("maxId",maxId);
        Map<String,Object> params = new HashMap<>();
        params.put("requestDTO",requestDTO);
        IoTRequest request = mAPIClientBusiness.buildRequest(
                "1.0.6",
                "/message/center/record/query",
                params);
        mAPIClientBusiness.sendRequest(request);
    }
    /*************查询设备告警消息**********************/

    /**
     * adapter 初始化
     */
    public MessagePageRecycleViewPullAdapter getRecyclerViewAdapter() {
        if (mRecycleViewAdapter == null) {
            mRecycleViewAdapter = new MessagePageRecycleViewPullAdapter();
        }
        return mRecycleViewAdapter;
    }

    /**
     * 将消息设置为已读
     */
    public void modifyMessageRecord() {
        // Carries no page or maxId; onRequestSucessed answers its reply by path with 4101 and no
        // data, and onRequestFailure with 4101 and a null error.
        Map<String,Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType","device");
        requestDTO.put("type","MESSAGE");
        requestDTO.put("minId",0);
        requestDTO.put("isRead",1);
        Map<String,Object> params = new HashMap<>();
        params.put("requestDTO",requestDTO);
        IoTRequest request = mAPIClientBusiness.buildRequest(
                "1.0.1",
                "/message/center/record/modify",
                params);
        mAPIClientBusiness.sendRequest(request);
    }

    @Override
    protected void onRequestSucessed(IoTRequest iotRequest, String result) {
        // The params of the finished request, not any field, decide how the reply is classified,
        // so a late reply is judged by what it asked for.
        Map<String, Object> requestMap = iotRequest.getParams();
        ILog.d(TAG, result);
        switch (iotRequest.getPath()) {
            case "/message/center/record/query":
                // parse2Model gives null for an empty body, and both branches below treat null
                // like an empty list.
                DeviceMessageData deviceMessageData = parse2Model(result);
                // 添加数据到列表中
                if (requestMap != null
                        && requestMap.get("requestDTO") != null
                        && requestMap.get("requestDTO") instanceof Map
                        && ((Map) requestMap.get("requestDTO")).get("pageNo") != null
                ) {
                    int pageIndex = (int) ((Map) requestMap.get("requestDTO")).get("pageNo");
                    // The maxId this request carried tells a first page (Long.MAX_VALUE, set by
                    // reset) from a later one, whatever replies came in between. An empty first
                    // page leaves maxId at Long.MAX_VALUE, so the next load again counts as first
                    // page.
                    if (pageIndex == fisrtPageIndex && Long.valueOf(Long.MAX_VALUE).equals(((Map) requestMap.get("requestDTO")).get("maxId"))) {
                        // A first page starts the cursor and the dates afresh, whatever an older
                        // reply left in them.
                        reset();
                        // An empty first page sends 4102 here and then, because its size is below
                        // pageSize, also 4100 from the check further down.
                        if (deviceMessageData == null
                                || deviceMessageData.data == null
                                || deviceMessageData.data.size() == 0
                        ) {
                            //发送空数据
                            sendCustomMessage(4102, null);
                        } else {
                            // 加载首页
                            sendRequestSucessedMessage(4097,
                                    handleData(deviceMessageData.data));
                        }
                    } else {
                        // 加载更多数据
                        if (deviceMessageData != null
                                && deviceMessageData.data != null
                                && deviceMessageData.data.size() > 0
                        ) {
                            // handleData continues date titles from the mPreDate the previous page
                            // left, so a later page whose first item isTheSameDay counts as the
                            // last shown day gets no new title.
                            sendRequestSucessedMessage(4098,
                                    handleData(deviceMessageData.data));
                        } else {
                            // 没有更多数据
                            sendRequestSucessedMessage(4098,
                                    null);
                        }
                    }
                    // Example: a full page of 20 items leaves loading open; 7 items, 0 items or an
                    // unparsed reply send the end-of-data state 4100, for first and later pages
                    // alike.
                    if (deviceMessageData == null || deviceMessageData.data == null || deviceMessageData.data.size() < pageSize) {
                        //发送数据结束的状态
                        sendCustomMessage(4100, null);
                    }
                }
                break;
            case "/message/center/record/modify":
                sendRequestSucessedMessage(4101, null);
                break;
        }
    }

    /**
     * 将接口请求回来的结果转换为model
     *
     * @param result
     * @return
     */
    public DeviceMessageData parse2Model(String result) {
        // An empty or null result gives null without calling fastjson.
        if (TextUtils.isEmpty(result)) return null;
        return JSON.parseObject(result, DeviceMessageData.class);
    }

    @Override
    protected void onRequestFailure(IoTRequest iotRequest, String error) {
        ILog.d(TAG, error);
        Map<String, Object> requestMap = iotRequest.getParams();
        switch (iotRequest.getPath()) {
            case "/message/center/record/query":
                // Uses the same first-page test as the success path, so a failed first page
                // reports 4097 and a failed later page 4098, each with the error text.
                if (requestMap != null
                        && requestMap.get("requestDTO") != null
                        && requestMap.get("requestDTO") instanceof Map
                        && ((Map) requestMap.get("requestDTO")).get("pageNo") != null
                ) {
                    int pageIndex = (int) ((Map) requestMap.get("requestDTO")).get("pageNo");
                    if (pageIndex == fisrtPageIndex && Long.valueOf(Long.MAX_VALUE).equals(((Map) requestMap.get("requestDTO")).get("maxId"))) {
                        // 加载首页
                        sendRequestErrorMessage(4097, error);
                    } else {
                        // 加载更多数据
                        sendRequestErrorMessage(4098, error);
                    }
                }
                break;
            case "/message/center/record/modify":
                sendRequestErrorMessage(4101, null);
                break;
        }
    }

    /**
     * 将请求信息转换成需要的结果
     *
     * @param recycleViewRequest
     * @return
     */
    private List<BaseMessageItemData> handleData(List<DeviceMessageItemData> recycleViewRequest) {
        // The result interleaves DateItemData titles with the messages in reply order; a null list
        // gives an empty result and leaves the cursor and mPreDate untouched.
        List<BaseMessageItemData> baseDatas = new ArrayList<>();
        if (recycleViewRequest == null) {
            return baseDatas;
        }
        if (mDateUtils == null) {
            mDateUtils = new DateUtils();
        }
        for (DeviceMessageItemData model : recycleViewRequest) {
            // An item without gmtCreate takes mPreDate, the previous item's date, and keeps it,
            // since the model is changed in place.
            if (TextUtils.isEmpty(model.gmtCreate)) {
                model.gmtCreate = mPreDate;
            }
            // 默认需要顶部分隔符
            model.isNeedTopDivide = true;
            // Example: items dated day A, A, B after a reset, with the first counted as a new day,
            // give title A, item (no divider), item (divider), title B, item (no divider).
            if (!(mDateUtils.isTheSameDay(mPreDate, model.gmtCreate))) {
                DateItemData dateItemData = new DateItemData();
                dateItemData.date = mDateUtils.covertDate2TitleDate(model.gmtCreate);
                baseDatas.add(dateItemData);
                // 日期标题下不需要分隔符
                model.isNeedTopDivide = false;
            }
            model.footerDate = mDateUtils.covertDate2fotterDate(model.gmtCreate);
            baseDatas.add(model);
            // 不停的更新maxId
            mNeedLoadPageMaxId = mNeedLoadPageMaxId > Long.parseLong(model.id) ? Long.parseLong(model.id) : mNeedLoadPageMaxId;
            mPreDate = model.gmtCreate;
        }
        return baseDatas;
    }

}
