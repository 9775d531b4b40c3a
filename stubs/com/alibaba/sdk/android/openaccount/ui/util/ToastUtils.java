// Stand-in for the OpenAccount UI kit's toasts: plain android Toasts.
package com.alibaba.sdk.android.openaccount.ui.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static final String NETWORK_ERROR = "The network is not available, please check it";

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastNetworkError(Context context) {
        Toast.makeText(context, NETWORK_ERROR, Toast.LENGTH_SHORT).show();
    }
}
