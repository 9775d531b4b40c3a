/*
 * Drives a paged list of announcement notices in the same way as the device list, with messageType
 * and type set for notices. refreshRecentMessages resets paging and requests the newest page, and
 * loadMoreMessage reuses the id cursor that handleData keeps lowering. Replies come back through
 * onRequestSucessed and onRequestFailure, which classify them by the pageNo and maxId stored in
 * the request's params, never by the fields. That classification means reset has to happen before
 * a refresh request is built. The modify request that marks notices read shares those handlers and
 * is told apart by its path.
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
import com.belderix.bta.page.message.data.NotifyMessageData;
import com.belderix.bta.page.message.data.NotifyMessageItemData;
import com.belderix.bta.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.belderix.bta.page.message.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备通知消息逻辑处理类
 */
public class MessageNotifyFragmentBusiness extends BaseControlBusiness<IMessageNotifyFragmentOpe> {
    private static final String TAG = "MessageNotifyFragmentBusiness";
    // 从1开始
    private static final int fisrtPageIndex = 1;
    private static final int pageSize = 20;
    /**
     * Only reset writes this, always with fisrtPageIndex, so every notice query asks for page 1
     * and the maxId cursor alone moves through the list.
     */
    private int needloadPageNum = 1;
    /**
     * 0 until reset first runs, so a load-more before any refresh sends maxId 0; afterwards it
     * starts at Long.MAX_VALUE and only goes down.
     */
    private long mNeedLoadPageMaxId;
    /**
     * Built on the first getRecyclerViewAdapter call and returned unchanged afterwards.
     */
    private MessagePageRecycleViewPullAdapter mRecycleViewAdapter;
    private DateUtils mDateUtils;
    // 记录上一条消息的时间
    private String mPreDate = "1000";

    public MessageNotifyFragmentBusiness(IMessageNotifyFragmentOpe iMessageRecycleViewPullOpe) {
        super(iMessageRecycleViewPullOpe);
    }

    @Override
    protected AHandler initUIHandler(IMessageNotifyFragmentOpe iMessageRecycleViewPullOpe) {
        return new MessageNotifyFragmentHandler(iMessageRecycleViewPullOpe);
    }

    /**
     * 刷新最新数据
     */
    public void refreshRecentMessages(boolean needShowProgress) {
        // Resetting before the request is what makes it carry pageNo 1 and maxId Long.MAX_VALUE,
        // the pair the handlers take as a first page.
        reset();
        sendCustomMessage(4099,null);
        if (needShowProgress){
            sendRequestStartMessage();
        }
        loadNotifyMessage(needloadPageNum, mNeedLoadPageMaxId);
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
        // Sends whatever cursor is current; a second call before the first reply has lowered it
        // repeats the same maxId.
        loadNotifyMessage(needloadPageNum, mNeedLoadPageMaxId);
    }

    @Deprecated
    // 获取通知消息(/message/center/record/query 1.0.6 version)
    public void loadNotifyMessage(int pageNum){
        // Without maxId in the params, a reply to this request never matches the first-page test
        // and goes down the load-more branch, even for page 1.
        Map<String,Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType","announcement");
        requestDTO.put("type","NOTICE");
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
     * 获取通知消息(/message/center/record/query 1.0.6 version)
     * @param pageNum
     * @param maxId
     */
    public void loadNotifyMessage(int pageNum,long maxId) {
        // pageNo must stay an Integer and maxId a Long in this map, because the handlers unbox
        // pageNo with an int cast and compare maxId against Long.valueOf(Long.MAX_VALUE).
        Map<String,Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType","announcement");
        requestDTO.put("type","NOTICE");
        requestDTO.put("sortType",2);
        requestDTO.put("pageNo",pageNum);
        // pageSize also marks the end of data when a page comes back with fewer items.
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

    // 将消息设置为已读
    public void modifyMessageRecord() {
        // No page fields are sent; the success handler replies with 4101 and no data, and the
        // failure handler with 4101 and a null error.
        Map<String,Object> requestDTO = new HashMap<>();
        requestDTO.put("messageType","announcement");
        requestDTO.put("type","NOTICE");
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

    /**
     * adapter 初始化
     */
    public MessagePageRecycleViewPullAdapter getRecyclerViewAdapter() {
        if (mRecycleViewAdapter == null) {
            mRecycleViewAdapter = new MessagePageRecycleViewPullAdapter();
        }
        return mRecycleViewAdapter;
    }

    @Override
    protected void onRequestSucessed(IoTRequest iotRequest, String result) {
        // Classification below depends only on these params, so an out-of-date reply is handled as
        // the request it belongs to.
        Map<String, Object> requestMap = iotRequest.getParams();
        ILog.d(TAG, result);
        switch (iotRequest.getPath()) {
            case "/message/center/record/query":
                // A null model from an empty body falls into the empty first-page case or the
                // no-more-data case below.
                NotifyMessageData notifyMessageData = parse2Model(result);
                // 添加数据到列表中
                if (requestMap != null
                        && requestMap.get("requestDTO") != null
                        && requestMap.get("requestDTO") instanceof Map
                        && ((Map) requestMap.get("requestDTO")).get("pageNo") != null
                ) {
                    int pageIndex = (int) ((Map) requestMap.get("requestDTO")).get("pageNo");
                    // The maxId this request carried tells a first page (Long.MAX_VALUE, set by
                    // reset) from a later one, whatever replies came in between. An empty first
                    // page keeps it there, so the next load is again treated as first page.
                    if (pageIndex == fisrtPageIndex && Long.valueOf(Long.MAX_VALUE).equals(((Map) requestMap.get("requestDTO")).get("maxId"))) {
                        // A first page starts the cursor and the dates afresh, whatever an older
                        // reply left in them.
                        reset();
                        // Besides the empty-data message 4102, an empty first page also triggers
                        // 4100 further down, since zero items is fewer than pageSize.
                        if (notifyMessageData == null
                                || notifyMessageData.data == null
                                || notifyMessageData.data.size() == 0
                        ) {
                            //发送空数据
                            sendCustomMessage(4102, null);
                        } else {
                            // 加载首页
                            sendRequestSucessedMessage(4097,
                                    handleData(notifyMessageData));
                        }
                    } else {
                        // 加载更多数据
                        if (notifyMessageData != null
                                && notifyMessageData.data != null
                                && notifyMessageData.data.size() > 0
                        ) {
                            // Date titles pick up from the mPreDate left by the previous page, so
                            // no title is added when the first new item counts as the same day as
                            // the last one shown.
                            sendRequestSucessedMessage(4098,
                                    handleData(notifyMessageData));
                        } else {
                            // 没有更多数据
                            sendRequestSucessedMessage(4098,
                                    null);
                        }
                    }
                    // Example: 20 notices keep load-more open, while 12 notices, none, or a null
                    // model send 4100 whether the page was first or later.
                    if (notifyMessageData == null
                            || notifyMessageData.data == null
                            || notifyMessageData.data.size() < pageSize
                    ) {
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
    public NotifyMessageData parse2Model(String result) {
        // Returns null for a null or empty body before fastjson is called.
        if (TextUtils.isEmpty(result)) return null;
        return JSON.parseObject(result, NotifyMessageData.class);
    }


    @Override
    protected void onRequestFailure(IoTRequest iotRequest, String error) {
        ILog.d(TAG, error);
        Map<String, Object> requestMap = iotRequest.getParams();
        switch (iotRequest.getPath()) {
            case "/message/center/record/query":
                // The same first-page test as on success decides between 4097 and 4098, and the
                // error text goes with either.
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
     * @param notifyMessageData
     * @return
     */
    private List<BaseMessageItemData> handleData(NotifyMessageData notifyMessageData) {
        List<BaseMessageItemData> baseDatas = new ArrayList<>();
        // DateUtils is created before the null check, so it exists even when the first call
        // receives no data.
        if (mDateUtils == null) {
            mDateUtils = new DateUtils();
        }
        // With no model or no list the result is empty and neither the cursor nor mPreDate
        // changes.
        if (notifyMessageData == null || notifyMessageData.data == null) {
            return baseDatas;
        }
        for (NotifyMessageItemData model : notifyMessageData.data) {
            // A notice without gmtCreate is given the previous notice's date, written into the
            // model itself.
            if (TextUtils.isEmpty(model.gmtCreate)) {
                model.gmtCreate = mPreDate;
            }
            // 默认需要顶部分隔符
            model.isNeedTopDivide = true;
            // A title is inserted only when isTheSameDay says this notice and the previous one
            // differ; the notice right under a new title loses its top divider. Example: days A,
            // A, B give title, notice, notice with divider, title, notice.
            if (!(mDateUtils.isTheSameDay(mPreDate, model.gmtCreate))) {
                DateItemData dateItemData = new DateItemData();
                dateItemData.date = mDateUtils.covertDate2TitleDate(model.gmtCreate);
                baseDatas.add(dateItemData);
                // 日期标题下不需要分隔符
                model.isNeedTopDivide = false;
            }
            model.footerDate = mDateUtils.covertDate2fotterDate(model.gmtCreate);
            baseDatas.add(model);
            // Keeps the smallest id met so far as the next maxId: ids 57, 55, 56 from
            // Long.MAX_VALUE leave 55. An id that Long.parseLong cannot read throws here.
            mNeedLoadPageMaxId = mNeedLoadPageMaxId > Long.parseLong(model.id) ? Long.parseLong(model.id) : mNeedLoadPageMaxId;
            mPreDate = model.gmtCreate;
        }
        return baseDatas;
    }

}
