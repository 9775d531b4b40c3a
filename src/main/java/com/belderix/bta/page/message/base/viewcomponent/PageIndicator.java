package com.belderix.bta.page.message.base.viewcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of equal tabs, drawn by its TabAdapter; a tap on a tab goes to the listener.
 */
public class PageIndicator extends LinearLayout {
    private final List<BaseTabViewHolder> holders = new ArrayList<>();
    private TabAdapter adapter;
    private OnTabClickListener listener;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(TabAdapter adapter) {
        this.adapter = adapter;
        adapter.indicator = this;
        removeAllViews();
        holders.clear();
        for (int i = 0; i < adapter.getTabCount(); i++) {
            BaseTabViewHolder holder = adapter.onCreatTabViewHolder(getContext(), this, 0, adapter.getTabType(i));
            final int position = i;
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) listener.onTabClick(position);
            });
            addView(holder.itemView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holders.add(holder);
        }
        refresh();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        for (int i = 0; i < holders.size(); i++) {
            adapter.onBindTabViewHolder(holders.get(i), i);
        }
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public abstract static class TabAdapter {
        private PageIndicator indicator;

        public abstract BaseTabViewHolder onCreatTabViewHolder(Context context, ViewGroup parent, int contentType, int tabID);

        public abstract void onBindTabViewHolder(BaseTabViewHolder viewHolder, int position);

        public abstract int getTabType(int position);

        public abstract int getTabCount();

        /** Draws every tab again from the adapter's data. */
        public void notifyDataSetStateRefresh() {
            if (indicator != null) indicator.refresh();
        }
    }

    public abstract static class BaseTabViewHolder {
        public final View itemView;

        public BaseTabViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public abstract void setTabData(Object data);
    }
}
