/*
 * Loads the share-notice list page by page, sends the user's accept or decline for a share, and
 * marks share messages as read. The requests go out through mAPIClientBusiness. Replies come back
 * in onRequestSucessed or onRequestFailure, which pick a branch by request path and hand numeric
 * codes to the base class's send methods. List replies go through handleData, which inserts a date
 * item whenever the day changes. It keeps mPreDate between pages so a header is not repeated
 * across a page boundary. refreshRecentMessages resets the page number and mPreDate before asking
 * for page 1 again.
 */
package com.belderix.bta.page.message.pagecontrol;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.belderix.bta.ILog;
import com.belderix.bta.event.RoomUpdateEvent;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.base.BaseControlBusiness;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.DateItemData;
import com.belderix.bta.page.message.data.ShareMessageData;
import com.belderix.bta.page.message.data.ShareMessageItemData;
import com.belderix.bta.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.belderix.bta.page.message.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

import org.greenrobot.eventbus.EventBus;

public class MessageShareFragmentBusiness extends BaseControlBusiness<IMessageShareFragmentOpe> {
    private static final String TAG = "MessageShareFragmentBusiness";

    /**
     * Sent with every list request and also used to spot the last page: a reply with fewer than 20
     * items sends code 4100.
     */
    private static final int pageSize = 20;
    private static final int fisrtPageIndex = 1;

    /**
     * Page that the next loadMoreMessage asks for; the list success branch sets it to the answered
     * pageNo plus one.
     */
    private int needloadPageNum = 1;
    /**
     * Timestamp of the last item put into the list; the next item, even one on a later page, is
     * compared with it to decide on a date header. It is reset together with the page number on
     * every refresh.
     */
    private String mPreDate = "1000";
    /**
     * Created lazily on the first handleData call.
     */
    private DateUtils mDateUtils;

    /**
     * Cached by getRecyclerViewAdapter, so the type given on the first call is the only one that
     * takes effect.
     */
    private MessagePageRecycleViewPullAdapter mRecycleViewAdapter;

    public MessageShareFragmentBusiness(IMessageShareFragmentOpe operator) {
        super(operator);
    }

    @Override
    protected AHandler initUIHandler(IMessageShareFragmentOpe operator) {
        return new MessageShareFragmentHandler(operator);
    }

    /**
     * reset must run first so the request below asks for page 1 with a fresh mPreDate; 4099 is
     * sent before the request goes out.
     */
    public void refreshRecentMessages(boolean showLoading) {
        reset();
        sendCustomMessage(4099, null);
        if (showLoading) {
            sendRequestStartMessage();
        }
        loadShareMessage(needloadPageNum);
    }

    private void reset() {
        needloadPageNum = fisrtPageIndex;
        mPreDate = "1000";
    }

    /**
     * needloadPageNum only advances when a list reply succeeds, so after a failure this asks for
     * the same page again.
     */
    public void loadMoreMessage() {
        loadShareMessage(needloadPageNum);
    }

    /**
     * 拉取
     * 共享信息条目
     *
     * @param pageNum
     */
    public void loadShareMessage(final int pageNum) {
        // pageNo is read back from the request in both callbacks and cast to Integer to tell the
        // first page from later ones, so it must stay a boxed int.
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", pageNum);
        params.put("pageSize", pageSize);
        IoTRequest request = mAPIClientBusiness.buildRequest("1.0.7", Scheme.HTTPS, "/uc/getShareNoticeList", params);
        mAPIClientBusiness.sendRequest(request);
    }

    /**
     * 处理 设备分享事件
     * 对被分享设备的处理
     *
     * @param recordId 推送消息record id
     * @param agree    是否同意
     */
    public void replyTheShareOpe(String recordId, boolean agree) {
        // The outcome arrives under code 4103 in either callback.
        sendRequestStartMessage();
        Map<String, Object> params = new HashMap<>();
        List<String> recoderIdList = new ArrayList<>();
        recoderIdList.add(recordId);
        params.put("recordIdList", recoderIdList);
        // Stored as Integer 1 or 0; the success branch only counts Integer 1 as agreement.
        params.put("agree", agree ? 1 : 0);
        IoTRequest request = mAPIClientBusiness.buildRequest("1.0.2", Scheme.HTTPS, "/uc/confirmShare", params);
        mAPIClientBusiness.sendRequest(request);
    }


    //修改消息为已读
    public void modifyMessageRecord() {
        // All fields go nested inside requestDTO; both callbacks answer with code 4101.
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> requestDTO = new HashMap<String, Object>();

        requestDTO.put("messageType", "share");
        requestDTO.put("type", "NOTICE");
        requestDTO.put("minId", 0);
        requestDTO.put("isRead", 1);

        params.put("requestDTO", requestDTO);

        IoTRequest request = mAPIClientBusiness.buildRequest("1.0.1", "/message/center/record/modify", params);
        mAPIClientBusiness.sendRequest(request);
    }


    /**
     * 获取 recycleview 的adapter
     *
     * @return
     */
    public MessagePageRecycleViewPullAdapter getRecyclerViewAdapter(int type) {
        // Example: getRecyclerViewAdapter(2) creates the adapter with channel 2, and a later
        // getRecyclerViewAdapter(3) returns that same adapter.
        if (mRecycleViewAdapter == null) {
            mRecycleViewAdapter = new MessagePageRecycleViewPullAdapter(type);
        }
        return mRecycleViewAdapter;
    }


    @Override
    protected void onRequestSucessed(IoTRequest request, String response) {
        // The branch depends on what was put into the request when it was built, not on the
        // response body.
        Map<String, Object> params = request.getParams();
        ILog.d(TAG, response);
        String requestPath = request.getPath();
        // A path not listed here produces no message.
        switch (requestPath) {
            case "/uc/confirmShare":  //处理分享设备
                ShareMessageData shareMessageData = parse2Model(response);
                List<ShareMessageItemData> modifyingMessages = shareMessageData == null ? null : shareMessageData.data;
                ShareMessageItemData messageItemDataUpdate = null;
                // Only the first returned item is used. Null or empty data still posts 4103 with
                // null and the room update event, but skips the shadow refresh and binding below,
                // as does a declined share.
                if (modifyingMessages != null && modifyingMessages.size() > 0) {
                    messageItemDataUpdate = modifyingMessages.get(0);
                }
                sendRequestSucessedMessage(4103, messageItemDataUpdate);
                RoomUpdateEvent roomUpdateEvent = new RoomUpdateEvent();
                roomUpdateEvent.setType(RoomUpdateEvent.TYPE.ROOM_UPDATE);
                EventBus.getDefault().post(roomUpdateEvent);

                if (messageItemDataUpdate == null || !Integer.valueOf(1).equals(params.get("agree"))) {
                    break;
                }
                //调用全量更新
                UpdateParam param = new UpdateParam();
                param.updateType = TmpEnum.DeviceShadowUpdateType.UPDATE_OPTION_ALL;
                // Runs a full shadow update for the accepted device's targetId. Both listener
                // results are only logged, and bindSharedDevice runs right away without waiting
                // for them.
                DeviceShadowMgr.getInstance().refreshDeviceShadow(messageItemDataUpdate.targetId, param, new IProcessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow Object: " + GsonUtils.toJson(o));
                    }

                    @Override
                    public void onFail(ErrorInfo errorInfo) {
                        ILog.d(TAG, "DeviceShadowMgr.getInstance().refreshDeviceShadow ErrorInfo: " + GsonUtils.toJson(errorInfo));
                    }
                });
                MXIlopHelper.INSTANCE.bindSharedDevice(messageItemDataUpdate.targetId);
                break;
            case "/uc/getShareNoticeList": // 拉取分享通知消息
                // Unboxing cast; the request must carry pageNo as an Integer.
                int pageIndex = (Integer) params.get("pageNo");
                // This advances even when the page came back empty. It follows the page this reply
                // answers, so overlapping requests do not skip a page.
                needloadPageNum = pageIndex + 1; // 下一次要加载的页码
                ShareMessageData noticeListData = parse2Model(response);
                // Page 1 replaces the list, with 4102 for no items or 4097 with the decorated
                // list. Later pages send 4098 only when they have items, so an empty later page
                // adds nothing.
                if (pageIndex == fisrtPageIndex) {
                    if (noticeListData == null || noticeListData.data == null || noticeListData.data.size() == 0) {
                        sendCustomMessage(4102, null);
                    } else {
                        sendRequestSucessedMessage(4097, handleData(noticeListData));
                    }
                } else {
                    if (noticeListData != null && noticeListData.data != null && noticeListData.data.size() > 0) {
                        sendRequestSucessedMessage(4098, handleData(noticeListData));
                    }
                }

                // Example: page 1 with 7 items sends 4097 and then 4100. Page 3 with 0 items sends
                // only 4100. A reply with null data sends neither.
                if (noticeListData != null && noticeListData.data != null && noticeListData.data.size() < pageSize) {
                    sendCustomMessage(4100, null);
                }
                break;
            case "/message/center/record/modify":
                sendRequestSucessedMessage(4101, null);
                break;
        }
    }

    /**
     * An empty or null response gives null, which the branches above treat as having no data.
     */
    public ShareMessageData parse2Model(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        return JSON.parseObject(response, ShareMessageData.class);
    }

    @Override
    protected void onRequestFailure(IoTRequest request, String msg) {
        ILog.d(TAG, msg);
        Map<String, Object> params = request.getParams();
        String requestPath = request.getPath();
        switch (requestPath) {
            case "/uc/confirmShare":
                sendRequestErrorMessage(4103, msg);
                break;
            case "/uc/getShareNoticeList": // 拉取分享通知消息
                // Failure leaves needloadPageNum unchanged, so the next load retries this page.
                int pageIndex = (Integer) params.get("pageNo");
                if (pageIndex == fisrtPageIndex) {
                    sendRequestErrorMessage(4097, msg);
                } else {
                    sendRequestErrorMessage(4098, msg);
                }
                break;
            case "/message/center/record/modify":
                // Unlike the other failure branches, this one passes null instead of msg.
                sendRequestErrorMessage(4101, null);
                break;
            default:
                break;
        }
    }

    /**
     * 处理数据，添加 头部 时间 和尾部时间
     *
     * @param data
     * @return
     */
    private List<BaseMessageItemData> handleData(ShareMessageData data) {
        // A new list is returned even for null input, so callers can always pass the result on.
        List<BaseMessageItemData> messageItemDataList = new ArrayList<>();
        if (null == mDateUtils) {
            mDateUtils = new DateUtils();
        }
        if (data == null || data.data == null) {
            return messageItemDataList;
        }
        for (ShareMessageItemData itemData : data.data) {
            // An item with no gmtCreate borrows the previous item's timestamp string.
            if (TextUtils.isEmpty(itemData.gmtCreate)) {
                itemData.gmtCreate = mPreDate;
            }
            //表示每次业务获取的数据头部都是划线
            itemData.isNeedTopDivide = true;
            // Example: previous item on day A, and this page holds items on days A, B, B. The
            // output is [A item, B date header, B item, B item]. The first B item gets
            // isNeedTopDivide false and the others keep true.
            if (!mDateUtils.isTheSameDay(mPreDate, itemData.gmtCreate)) { // 表示不是同一天
                DateItemData dateItemData = new DateItemData();
                dateItemData.date = mDateUtils.covertDate2TitleDate(itemData.gmtCreate);
                //在当前业务数据中,每个日期的item数据的头部首次出现可以不划线
                messageItemDataList.add(dateItemData);
                itemData.isNeedTopDivide = false;
            }
            itemData.footerDate = mDateUtils.covertDate2fotterDate(itemData.gmtCreate);
            messageItemDataList.add(itemData);
            // The next item, and the first item of the next page, compare against this one.
            mPreDate = itemData.gmtCreate;
        }
        return messageItemDataList;
    }

    /**
     * 处理 item 的 状态
     */
    private void handleState() {

    }
}
