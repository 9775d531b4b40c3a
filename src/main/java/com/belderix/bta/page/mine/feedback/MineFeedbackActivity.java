/*
 * Lists the account's feedback in a RecyclerView and opens MineAddFeedbackActivity from the type
 * buttons or MineFeedbackReplyActivity from a row. The list field is the adapter's only data:
 * onCreate builds the adapter over it, and each onResume fetches up to 100 entries through
 * MXIlopHelper.findFeedback, replaces the list's contents and tells the adapter that everything
 * changed. Coming back from adding a feedback therefore triggers a fresh fetch.
 */
package com.belderix.bta.page.mine.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.mine.MineConstants;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.FeedbackDetail;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

/**
 * The account's feedback (route /page/feedback): a row opens its conversation, a type button adds
 * a feedback of that type (2 app, 3 gateway, 4 other). The list reloads whenever the page shows.
 */
public class MineFeedbackActivity extends BaseActivity {
    /**
     * Final and shared with the adapter, so it is cleared and refilled in place and never
     * replaced.
     */
    private final List<FeedbackDetail> list = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_feedback_activity);
        setAppBarColorWhite();
        MxUINavigationBar navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setTitle(getString(R.string.page_me_mine_feedback));
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        // Index i gives type i + 2, so the second button, index 1, sends feedType 3.
        int[] buttons = {R.id.mine_feedback_type_2, R.id.mine_feedback_type_3, R.id.mine_feedback_type_4};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh final copy on each pass lets every click lambda keep its own type.
            final int type = i + 2;
            findViewById(buttons[i]).setOnClickListener(v -> startActivity(new Intent(this, MineAddFeedbackActivity.class)
                    .putExtra("feedType", type).putExtra("productKey", "").putExtra("productName", "")));
        }

        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An anonymous subclass, because RecyclerView.ViewHolder is abstract; the title
                // view is looked up by id at bind time, not cached.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_mine_list_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                FeedbackDetail item = list.get(position);
                // For type 3 with product name Lamp and content Offline, the row reads as the
                // gateway label followed by "-Lamp: Offline"; without a product name the "-" part
                // is left out.
                String type = MineConstants.getFeedbackTypeDes(item.getType());
                if (!TextUtils.isEmpty(item.getProduct_name())) {
                    type += "-" + item.getProduct_name();
                }
                ((TextView) holder.itemView.findViewById(R.id.tvItemTitle)).setText(type + ": " + item.getContent());
                // The click lambda captures this item, so rebinding a recycled row points it at
                // the new feedback id.
                holder.itemView.setOnClickListener(v -> startActivity(new Intent(MineFeedbackActivity.this, MineFeedbackReplyActivity.class)
                        .putExtra("feedbackId", item.getFeedback_id())));
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page 1 with size 100; feedback beyond the first hundred is not fetched.
        MXIlopHelper.INSTANCE.findFeedback(1, 100, new ApiDataCallBack<List<FeedbackDetail>>() {
            @Override
            public void onSuccess(List<FeedbackDetail> data) {
                list.clear();
                list.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
