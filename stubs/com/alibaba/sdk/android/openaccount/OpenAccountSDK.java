// Stand-in for the OpenAccount SDK entry point: hands out the one account service.
package com.alibaba.sdk.android.openaccount;

public class OpenAccountSDK {
    private static final OpenAccountService SERVICE = new OpenAccountService.Impl();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return type == OpenAccountService.class ? (T) SERVICE : null;
    }
}
