// Stand-in for the link UI kit's loading dialog: one progress dialog per activity, which becomes
// cancelable after cancelableTimeoutMs when that is positive.
package com.aliyun.iot.link.ui.component;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;

import java.util.Map;
import java.util.WeakHashMap;

public class LoadingCompact {
    private static final Map<FragmentActivity, ProgressDialog> SHOWN = new WeakHashMap<>();

    public static void showLoading(FragmentActivity activity, int messageResId, int cancelableTimeoutMs, boolean cancelable,
                                   boolean cancelOnTouchOutside, AbstractStatusView.OnCancelListener cancelListener) {
        if (activity == null || activity.isFinishing()) return;
        dismissLoading(activity);
        ProgressDialog dialog = new ProgressDialog(activity);
        if (messageResId != 0) dialog.setMessage(activity.getString(messageResId));
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (cancelListener != null) dialog.setOnCancelListener(d -> cancelListener.onCancel());
        if (cancelableTimeoutMs > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> dialog.setCancelable(true), cancelableTimeoutMs);
        }
        dialog.show();
        SHOWN.put(activity, dialog);
    }

    public static void dismissLoading(FragmentActivity activity) {
        ProgressDialog dialog = SHOWN.remove(activity);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
