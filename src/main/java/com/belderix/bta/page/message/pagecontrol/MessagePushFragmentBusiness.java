/*
 * Drives a paged list of push messages fetched through MXIlopHelper rather than through the
 * request endpoints used by the other message lists. refreshRecentMessages resets the page number
 * and date state and loads page 1, and loadMoreMessage advances the page number. The callback in
 * loadPushMessage judges each reply by the page it asked for, sends numbered messages to the UI,
 * and builds list items with date titles via handleData. mPreDate carries the previous push time
 * across pages, so titles continue from one page to the next.
 */
package com.belderix.bta.page.message.pagecontrol;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.message.base.AHandler;
import com.belderix.bta.page.message.base.BaseControlBusiness;
import com.belderix.bta.page.message.data.BaseMessageItemData;
import com.belderix.bta.page.message.data.DateItemData;
import com.belderix.bta.page.message.data.PushMessageData;
import com.belderix.bta.page.message.pagecontrol.adapter.MessagePageRecycleViewPullAdapter;
import com.belderix.bta.page.message.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.PushMsgItem;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

public class MessagePushFragmentBusiness extends BaseControlBusiness<IMessagePushFragmentOpe> {
  private static final String TAG = "MessagePushFragmentBusiness";
  private MessagePageRecycleViewPullAdapter mRecycleViewAdapter;
  // 从1开始
  private static final int firstPageNum = 1;
  private static final int pageSize = 20;
  private int pageNum = 1;
  private MessagePageRecycleViewPullAdapter.OnItemClickListener itemClickListener;
  private DateUtils mDateUtils;
  // 记录上一条消息的时间
  private long mPreDate;


  public MessagePushFragmentBusiness(IMessagePushFragmentOpe iMessageRecycleViewPullOpe) {
    super(iMessageRecycleViewPullOpe);
  }

  @Override
  protected AHandler initUIHandler(IMessagePushFragmentOpe iMessageRecycleViewPullOpe) {
    return new MessagePushFragmentHandler(iMessageRecycleViewPullOpe);
  }

  /**
   * 刷新最新数据
   *
   * @param needShowProgress
   */
  public void refreshRecentMessages(boolean needShowProgress) {
    reset();
    sendCustomMessage(4099, null);
    if (needShowProgress) {
      sendRequestStartMessage();
    }
    // Passes the field after reset, so a refresh always asks for page 1.
    loadPushMessage(pageNum);
  }

  /**
   * 状态重置
   */
  private void reset() {
    // pageNum goes back to the same value as firstPageNum, and the next handleData call compares
    // its first item against a push time of 0.
    this.pageNum = 1;
    this.mPreDate = 0;
  }

  /**
   * 加载更多
   */
  public void loadMoreMessage() {
    // Pre-increment advances the field before the request; onFail steps it back when that page
    // fails.
    loadPushMessage(++pageNum);
  }

  /**
   * 加载推送消息
   *
   * @param pageNum 当前页码
   */
  public void loadPushMessage(final int pageNum) {

    MXIlopHelper.INSTANCE.findPushMessage(pageNum, pageSize, new ApiDataCallBack<List<PushMsgItem>>() {
      @Override
      public void onSuccess(List<PushMsgItem> data) {
        // Tests the page this call captured, not the field, so each reply is judged by the page it
        // asked for even if the field has moved since.
        if (pageNum == firstPageNum) {
          // A successful first page always sends 4101 before its data or empty-state message.
          sendRequestSucessedMessage(4101, null);
          if (data.size() == 0) {
            sendCustomMessage(4102, null);
          } else {
            List<BaseMessageItemData> datalist = handleData(data);
            sendRequestSucessedMessage(4097, datalist);
          }
        } else {
          if (data.size() > 0) {
            List<BaseMessageItemData> datalist = handleData(data);
            sendRequestSucessedMessage(4098, datalist);
          } else {
            sendRequestSucessedMessage(4098, null);
          }
        }
        // Example: 20 items leave more to load; 19 or fewer, an empty page included, send the
        // end-of-data state 4100.
        if (data.size() < pageSize) {
          //发送数据结束的状态
          sendCustomMessage(4100, null);
        }
      }

      @Override
      public void onFail(int code, String msg) {
        if (pageNum == firstPageNum) {
          sendRequestErrorMessage(4097, msg);
        } else {
          // The next load-more asks for the failed page again, unless a refresh has reset the
          // page number meanwhile.
          if (MessagePushFragmentBusiness.this.pageNum == pageNum) {
            MessagePushFragmentBusiness.this.pageNum--;
          }
          sendRequestErrorMessage(4098, msg);
        }
      }
    });
  }

  public void setOnItemClickListener(MessagePageRecycleViewPullAdapter.OnItemClickListener listener) {
    this.itemClickListener = listener;
  }

  /**
   * adapter 初始化
   */
  public MessagePageRecycleViewPullAdapter getRecyclerViewAdapter() {
    if (mRecycleViewAdapter == null) {
      mRecycleViewAdapter = new MessagePageRecycleViewPullAdapter();
      // The listener is attached only when the adapter is first built, so setOnItemClickListener
      // must come before the first getRecyclerViewAdapter call to take effect.
      if (itemClickListener != null) {
        mRecycleViewAdapter.setOnItemClickListener(itemClickListener);
      }
    }
    return mRecycleViewAdapter;
  }

  /**
   * 将请求信息转换成需要的结果
   */
  private List<BaseMessageItemData> handleData(List<PushMsgItem> msgItems) {
    List<BaseMessageItemData> baseDatas = new ArrayList<>();
    if (mDateUtils == null) {
      mDateUtils = new DateUtils();
    }
    if (msgItems == null) {
      return baseDatas;
    }
    for (PushMsgItem item : msgItems) {
      // 与上一条不是同一天时插入日期标题
      if (!mDateUtils.isTheSameDay2(mPreDate, item.getPush_time())) {
        DateItemData dateItemData = new DateItemData();
        dateItemData.date = mDateUtils.covertDateTitleDate(item.getPush_time());
        baseDatas.add(dateItemData);
      }
      PushMessageData data = new PushMessageData();
      data.title = item.getTitle();
      data.body = item.getSummary();
      data.page_path = item.getUrl();
      data.footerDate = mDateUtils.covertDateFotterDate(item.getPush_time());
      // 日期标题下不需要分隔符, 同一天的其余消息需要顶部分隔符
      data.isNeedTopDivide = mDateUtils.isTheSameDay2(mPreDate, item.getPush_time());
      baseDatas.add(data);
      // Must stay after both isTheSameDay2 calls, which compare against the previous item's time.
      mPreDate = item.getPush_time();
    }
    return baseDatas;
  }

  /**
   * 目前没用到
   */
  public void modifyMessageRecord() {

  }


  /**
   * loadPushMessage takes its replies in its own callback, and these overrides do nothing with any
   * reply that reaches them.
   */
  @Override
  protected void onRequestSucessed(IoTRequest iotRequest, String s) {

  }

  @Override
  protected void onRequestFailure(IoTRequest iotRequest, String s) {

  }
}
