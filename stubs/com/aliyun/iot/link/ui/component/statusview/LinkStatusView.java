// Stand-in for the link UI kit's status view: a frame whose child with id link_status_content_view
// is the content; the empty and error views are added beside it and one of the three is shown.
package com.aliyun.iot.link.ui.component.statusview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.R;

public class LinkStatusView extends FrameLayout implements AbstractStatusView {
    private View emptyView;
    private View errorView;

    public LinkStatusView(Context context) {
        super(context);
    }

    /** Shows only this child, or the content when it is null. */
    private void show(View only) {
        View shown = only != null ? only : findViewById(R.id.link_status_content_view);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(i) == shown ? VISIBLE : GONE);
        }
    }

    private View replace(View old, View view, LayoutParams lp) {
        if (old != null) removeView(old);
        view.setVisibility(GONE);
        addView(view, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    private TextView label(String text, Drawable icon) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        return view;
    }

    private Drawable drawable(int resId) {
        return resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
    }

    @Override
    public void showContentView() {
        show(null);
    }

    @Override
    public void customizeEmptyView(View view, LayoutParams lp) {
        emptyView = replace(emptyView, view, lp);
    }

    @Override
    public void showEmptyView() {
        show(emptyView);
    }

    @Override
    public void setDefaultEmptyView(String info) {
        setDefaultEmptyView(info, null);
    }

    @Override
    public void setDefaultEmptyView(int iconResId) {
        setDefaultEmptyView(null, drawable(iconResId));
    }

    @Override
    public void setDefaultEmptyView(int iconResId, int infoResId) {
        setDefaultEmptyView(getContext().getString(infoResId), drawable(iconResId));
    }

    @Override
    public void setDefaultEmptyView(String info, Drawable icon) {
        customizeEmptyView(label(info, icon), null);
    }

    @Override
    public void showErrorView() {
        show(errorView);
    }

    @Override
    public void customizeErrorView(View view, LayoutParams lp) {
        errorView = replace(errorView, view, lp);
    }

    @Override
    public void setDefaultErrorView(int iconResId, int infoResId, OnRetryListener retryListener) {
        setDefaultErrorView(iconResId, infoResId, R.string.component_retry, retryListener);
    }

    @Override
    public void setDefaultErrorView(String errorContent, String retryContent, OnRetryListener retryListener) {
        setDefaultErrorView(errorContent, retryContent, null, retryListener);
    }

    @Override
    public void setDefaultErrorView(int iconResId, int errorContentResId, int retryContentResId, OnRetryListener retryListener) {
        setDefaultErrorView(getContext().getString(errorContentResId), getContext().getString(retryContentResId),
                drawable(iconResId), retryListener);
    }

    @Override
    public void setDefaultErrorView(String errorContent, String retryContent, Drawable icon, OnRetryListener retryListener) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(label(errorContent, icon));
        Button retry = new Button(getContext());
        retry.setText(retryContent);
        retry.setOnClickListener(v -> {
            if (retryListener != null) retryListener.onRetry(v);
        });
        box.addView(retry);
        customizeErrorView(box, null);
    }

    @Override
    public void showLoading(FragmentActivity activity) {
        showLoading(activity, 0);
    }

    @Override
    public void showLoading(FragmentActivity activity, int cancelableTimeoutMs) {
        LoadingCompact.showLoading(activity, 0, cancelableTimeoutMs, false, false, null);
    }

    @Override
    public void dismissLoading(FragmentActivity activity) {
        LoadingCompact.dismissLoading(activity);
    }
}
