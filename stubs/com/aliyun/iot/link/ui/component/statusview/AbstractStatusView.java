// Stand-in for the link UI kit's status view contract: a list area that shows its content, an empty
// view, an error view with a retry button, or a loading dialog.
package com.aliyun.iot.link.ui.component.statusview;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

public interface AbstractStatusView {
    void showContentView();

    void customizeEmptyView(View view, FrameLayout.LayoutParams lp);

    void showEmptyView();

    void setDefaultEmptyView(String info);

    void setDefaultEmptyView(int iconResId);

    void setDefaultEmptyView(int iconResId, int infoResId);

    void setDefaultEmptyView(String info, Drawable icon);

    void showErrorView();

    void customizeErrorView(View view, FrameLayout.LayoutParams lp);

    void setDefaultErrorView(int iconResId, int infoResId, OnRetryListener retryListener);

    void setDefaultErrorView(String errorContent, String retryContent, OnRetryListener retryListener);

    void setDefaultErrorView(int iconResId, int errorContentResId, int retryContentResId, OnRetryListener retryListener);

    void setDefaultErrorView(String errorContent, String retryContent, Drawable icon, OnRetryListener retryListener);

    void showLoading(FragmentActivity activity);

    void showLoading(FragmentActivity activity, int cancelableTimeoutMs);

    void dismissLoading(FragmentActivity activity);

    interface OnRetryListener {
        void onRetry(View view);
    }

    interface OnCancelListener {
        void onCancel();
    }
}
