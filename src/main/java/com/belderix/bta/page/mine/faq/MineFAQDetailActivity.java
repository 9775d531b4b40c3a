package com.belderix.bta.page.mine.faq;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.mine.CommonHandler;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;

import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

/**
 * Shows the FAQ titles for one help type, optionally narrowed to one product. Tapping a title
 * opens its URL in the protocol web page.
 */
public class MineFAQDetailActivity extends BaseActivity implements CommonHandler.MessageHandler {
    private MxUINavigationBar navigationBar;
    private RecyclerView recyclerView;
    private MyListAdapter myListAdapter;
    private CommonHandler commonHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_recycler_view_activity);
        setAppBarColorWhite();
        initView();
        initData();
        commonHandler = new CommonHandler(this);
    }

    @Override
    public void handleMessage(Message msg) {
        myListAdapter.notifyDataSetChanged();
    }

    private void initView() {
        navigationBar = findViewById(R.id.navigation_bar);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        // A missing type extra falls back to 4, so the title reads as other issues.
        int helpType = getIntent().getIntExtra("MINE_INTENT_HELP_TYPE", 4);
        String helpPk = getIntent().getStringExtra("MINE_INTENT_HELP_PK");
        // Any type outside 1 to 4 leaves the navigation bar title unset, but it is still passed to
        // findFAQ.
        switch (helpType) {
            case 2:
                navigationBar.setTitle(getString(R.string.page_me_app_issue));
                break;
            case 3:
                navigationBar.setTitle(getString(R.string.page_me_gateway_issue));
                break;
            case 4:
                navigationBar.setTitle(getString(R.string.page_me_other_issue));
                break;
            case 1:
                navigationBar.setTitle(getString(R.string.page_me_device_issue));
                break;
        }

        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                MineFAQDetailActivity.this.finish();
            }
        });

        myListAdapter = new MyListAdapter();
        myListAdapter.setOnItemClickListener(new MyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position comes from the layout, so this relies on list matching the drawn
                // rows.
                MxTitleURLBean helpBean = myListAdapter.getData().get(position);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.page_me_issue_detail));
                bundle.putString("url", helpBean.getUrl());
                // Reuses the protocol page route as a generic web view. The title is always the
                // generic issue detail text, and the target is the entry's URL.
                Router.getInstance().toUrl(MineFAQDetailActivity.this, "https://com.belderix.bta/page/me/about/protocol", bundle);
            }
        });
        recyclerView.setAdapter(myListAdapter);

        // Asks for page 1 with up to 100 entries, so any further FAQs for this type are not shown.
        MXIlopHelper.INSTANCE.findFAQ(helpType, helpPk, 1, 100, new ApiDataCallBack<List<MxTitleURLBean>>() {
            @Override
            public void onSuccess(List<MxTitleURLBean> data) {
                // data must be non-null here, because setData calls addAll on it.
                myListAdapter.setData(data);
                commonHandler.sendEmptyMessage(0);
            }

            // On failure the list stays empty with no message to the user.
            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    static class MyListAdapter extends RecyclerView.Adapter<MyViewHolder> {
        List<MxTitleURLBean> list;

        interface OnItemClickListener {
            void onItemClick(int position);
        }

        OnItemClickListener listener;

        List<MxTitleURLBean> getData() {
            return list;
        }

        void setData(List<MxTitleURLBean> list) {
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
                    if (listener != null) {
                        listener.onItemClick(viewHolder.getLayoutPosition());
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            MxTitleURLBean itemBean = list.get(position);
            holder.tvItemTitle.setText(itemBean.getTitle());
        }

        @Override
        public int getItemCount() {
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
            // Detail rows show the right arrow and title, which the shared item layout does not
            // force on its own.
            itemView.findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
            tvItemTitle.setVisibility(View.VISIBLE);
        }
    }

}
