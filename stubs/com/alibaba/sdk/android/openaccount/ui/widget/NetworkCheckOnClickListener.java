// Stand-in for the OpenAccount UI kit's click listener that checks the network first.
package com.alibaba.sdk.android.openaccount.ui.widget;

import android.view.View;

import com.alibaba.sdk.android.openaccount.ui.util.ToastUtils;
import com.alibaba.sdk.android.openaccount.util.NetworkUtils;

public abstract class NetworkCheckOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (NetworkUtils.isNetworkAvaiable(v.getContext())) {
            afterCheck(v);
        } else {
            ToastUtils.toastNetworkError(v.getContext());
        }
    }

    public abstract void afterCheck(View v);
}
