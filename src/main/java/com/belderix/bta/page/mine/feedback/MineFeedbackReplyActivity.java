/*
 * Shows the reply thread of one feedback entry and lets the user post a new reply. onCreate builds
 * the views, reads the feedback id from the launching Intent and asks MXIlopHelper for the
 * replies. The query callback copies them into the adapter and posts an empty message to
 * CommonHandler, whose handleMessage then redraws the list. Sending only hands the trimmed text to
 * addFeedbackReply. The outcome arrives later as a FeedbackEvent of type 1, which reloads the
 * thread and clears the input on success, or shows the message on failure.
 */
package com.belderix.bta.page.mine.feedback;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.mine.CommonHandler;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.FeedbackReply;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.ilop.bean.FeedbackEvent;
import belderix.sdk.ilop.belderix_component.utils.DateUtil;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFeedbackReplyActivity extends BaseActivity implements CommonHandler.MessageHandler {

    private CommonHandler commonHandler;
    private MyListAdapter myListAdapter;
    private RecyclerView recyclerView;
    private long feedbackId;
    private MxUINavigationBar navigationBar;
    private EditText etFeedbackReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_feedback_reply_activity);
        setAppBarColorWhite();

        initView();
        initData();

        // The success callback in queryData posts through commonHandler, so this field must be set
        // before that callback runs, even though initData has already started the first query.
        commonHandler = new CommonHandler(this);
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message redraws the whole list; setData has already replaced the adapter contents
        // before the message is sent.
        myListAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedbackEvent(FeedbackEvent event) {
        // Events whose feedbackType is not 1 are ignored here, so only results of addFeedbackReply
        // affect this screen.
        if (1 == event.feedbackType) {
            if (event.success) {
                queryData(feedbackId);
                etFeedbackReply.setText("");
            } else
                ToastUtils.INSTANCE.showSingleToast(event.massage);
        }
    }

    private void initView() {
        navigationBar = findViewById(R.id.navigation_bar);
        recyclerView = findViewById(R.id.recycler_view);
        etFeedbackReply = findViewById(R.id.etFeedbackReply);
        findViewById(R.id.tvSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    private void initData() {
        navigationBar.setTitle(getString(R.string.page_me_mine_feedback));
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });

        myListAdapter = new MyListAdapter();
        recyclerView.setAdapter(myListAdapter);

        // Falls back to 0 when the Intent carries no "feedbackId" extra, and that 0 is then
        // queried like any other id.
        feedbackId = getIntent().getLongExtra("feedbackId", 0);
        queryData(feedbackId);
    }

    private void queryData(Long feedbackId) {
        // The same fixed arguments 1 and 100 are sent on the first load and on every reload after
        // a successful reply.
        MXIlopHelper.INSTANCE.findFeedbackReply(feedbackId, 1, 100, new ApiDataCallBack<List<FeedbackReply>>() {
            @Override
            public void onSuccess(List<FeedbackReply> data) {
                myListAdapter.setData(data);
                commonHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFail(int code, String massage) {
                ToastUtils.INSTANCE.showSingleToast(massage);
            }
        });
    }

    private void sendReply() {
        // The text is trimmed before the check, so input of only spaces shows the empty-submit
        // toast and nothing is sent.
        if (TextUtils.isEmpty(etFeedbackReply.getText().toString().trim())) {
            ToastUtils.INSTANCE.showSingleToast(getString(R.string.page_me_no_empty_submit));
            return;
        }
        // The field is not cleared here; it is cleared only when a successful FeedbackEvent
        // arrives, so the text survives a failed send.
        MXIlopHelper.INSTANCE.addFeedbackReply(feedbackId, etFeedbackReply.getText().toString().trim());
    }


    /**
     * Keeps its own list of replies and picks the row layout from each reply's user type.
     */
    static class MyListAdapter extends RecyclerView.Adapter<MyViewHolder> {
        OnItemClickListener listener;
        List<FeedbackReply> list;

        List<FeedbackReply> getData() {
            return list;
        }

        /**
         * Replaces the contents of one internal list instead of keeping the caller's reference, so
         * later changes to the caller's list do not reach the adapter; the argument must not be
         * null, because ArrayList.addAll throws on null.
         */
        void setData(List<FeedbackReply> list) {
            if (this.list == null) {
                this.list = new ArrayList<>();
            }

            this.list.clear();
            this.list.addAll(list);
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // User type 1 gets the app item layout; every other value, including 0 or an unknown
            // type, gets the web item layout.
            if (1 == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_mine_feedback_reply_app_item, parent, false);
                return new MyViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_mine_feedback_reply_web_item, parent, false);
                return new MyViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            FeedbackReply feedbackReply = list.get(position);

            // Example: if replies 0, 1 and 2 format to A, A and B, the time is shown on rows 0 and
            // 2 and hidden on row 1. Because holders are recycled, every branch must set the
            // visibility explicitly.
            String time = DateUtil.INSTANCE.getTimes(feedbackReply.getMsg_time());

            // The time is only shown when it differs from the previous reply's time
            if (position > 0) {
                FeedbackReply feedback = list.get(position - 1);
                if (!DateUtil.INSTANCE.getTimes(feedback.getMsg_time()).equals(time)) {
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText(time);
                } else {
                    holder.time.setVisibility(View.GONE);
                }
            } else {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(time);
            }
            holder.text.setText(feedbackReply.getContent());
        }

        @Override
        public int getItemCount() {
            // The list stays null until the first setData, so the adapter reports 0 rows before
            // the first response.
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            FeedbackReply feedbackReply = list.get(position);
            return feedbackReply.getUser_type();
        }

        interface OnItemClickListener {
            void onItemClick(int position);
        }
    }

    /**
     * Caches the time and text views of either row layout; both layouts must contain views with
     * these ids.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView time;
        private TextView text;

        public MyViewHolder(@NonNull View convertView) {
            super(convertView);

            time = convertView.findViewById(R.id.time);
            text = convertView.findViewById(R.id.text);
        }
    }

}
