package com.belderix.bta.page.message.utils;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class ResourceUtil {
    public static int getColor(int resId) {
        return ContextCompat.getColor(AApplication.getInstance(), resId);
    }
}
