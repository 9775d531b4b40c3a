package com.belderix.bta.page.mine.faq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;
import com.belderix.bta.page.mine.CommonHandler;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.bean.FeedbackCategoryBean;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the account's bound devices as device FAQ entries, plus three fixed buttons for app,
 * gateway and other help. Every choice opens MineFAQDetailActivity with a help type from 1 to 4.
 */
public class MineFAQActivity extends BaseActivity implements View.OnClickListener, CommonHandler.MessageHandler {
    private MxUINavigationBar navigationBar;
    private RecyclerView recyclerView;
    private MyListAdapter myListAdapter;
    private CommonHandler commonHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_faq_activity);
        setAppBarColorWhite();
        initView();
        initData();
        // The request started in initData ends by posting through commonHandler, so its success
        // callback has to arrive after this line has run.
        commonHandler = new CommonHandler(this);
    }

    /**
     * Reveals the device FAQ section only when at least one binding came back. Nothing here hides
     * it again, and an empty or failed load leaves it as the layout sets it.
     */
    @Override
    public void handleMessage(Message msg) {
        if (myListAdapter.list.size() > 0) {
            findViewById(R.id.mine_device_faq).setVisibility(View.VISIBLE);
        }
        myListAdapter.notifyDataSetChanged();
    }

    private void initView() {
        navigationBar = findViewById(R.id.navigation_bar);
        findViewById(R.id.mine_faq_type_2).setOnClickListener(this);
        findViewById(R.id.mine_faq_type_3).setOnClickListener(this);
        findViewById(R.id.mine_faq_type_4).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                MineFAQActivity.this.finish();
            }
        });

        myListAdapter = new MyListAdapter();
        myListAdapter.setOnItemClickListener(new MyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Device entries use help type 1 and pass the product key as the detail filter.
                FeedbackCategoryBean categoryBean = myListAdapter.getData().get(position);
                // device issue
                toDetail(1, categoryBean.getProductKey());
            }
        });
        recyclerView.setAdapter(myListAdapter);

        // Only the first page of at most 50 bindings is fetched, so devices beyond that are never
        // listed.
        BaseApiClient.send("/uc/listBindingByAccount", "1.0.8", new HashMap<String, Object>() {{
            put("pageNo", 1);
            put("pageSize", 50);
        }}, new ApiDataCallBack() {
            @Override
            public void onSuccess(Object data) {
                JSONArray resDataArr = ((JSONObject) data).getJSONArray("data");
                List<FeedbackCategoryBean> allList = new ArrayList<>();

                // Keeps the first of any entries that FeedbackCategoryBean.equals treats as the
                // same, in server order. The same product bound twice can then show up once.
                List<FeedbackCategoryBean> temp = JSONObject.parseArray(resDataArr.toJSONString(), FeedbackCategoryBean.class);
                for (FeedbackCategoryBean e : temp) {
                    if (!allList.contains(e)) {
                        allList.add(e);
                    }
                }

                // The adapter data changes here, but the list is redrawn only when handleMessage
                // runs for the message posted next.
                myListAdapter.setData(allList);
                commonHandler.sendEmptyMessage(0);
            }

            // On failure the list stays empty and nothing is shown to the user.
            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.mine_faq_type_2 == viewId) {
            // app
            toDetail(2, "");

        } else if (R.id.mine_faq_type_3 == viewId) {
            // 网关
            toDetail(3, "");

        } else if (R.id.mine_faq_type_4 == viewId) {
            // 其他
            toDetail(4, "");
        }
    }

    /**
     * The extra keys must match the ones MineFAQDetailActivity reads. Non-device types pass an
     * empty product key.
     */
    private void toDetail(int helpType, String helpPk) {
        Intent intent = new Intent(this, MineFAQDetailActivity.class);
        intent.putExtra("MINE_INTENT_HELP_TYPE", helpType);
        intent.putExtra("MINE_INTENT_HELP_PK", helpPk);
        startActivity(intent);
    }

    static class MyListAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<FeedbackCategoryBean> list;

        interface OnItemClickListener {
            void onItemClick(int position);
        }

        OnItemClickListener listener;

        List<FeedbackCategoryBean> getData() {
            return list;
        }

        /**
         * Copies the entries into the adapter's own list, so later changes to the argument are not
         * seen. The argument must not be null, since addAll would throw.
         */
        void setData(List<FeedbackCategoryBean> list) {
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
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ilop_mine_list_item, parent, false));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored until a listener is set.
                    if (listener != null) {
                        // The layout position indexes straight into list, so it is only correct
                        // while list matches what is drawn.
                        listener.onItemClick(viewHolder.getLayoutPosition());
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            FeedbackCategoryBean itemBean = list.get(position);
            holder.tvItemTitle.setText(itemBean.getProductName());
        }

        @Override
        public int getItemCount() {
            // list stays null until the first setData, so the list starts out empty.
            if (list == null) {
                return 0;
            }
            return list.size();
        }
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemTitle;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItemTitle = itemView.findViewById(R.id.tvItemTitle);
        }
    }

}
