/*
 * onSuccess must be implemented, while onFail does nothing unless it is overridden, so failures
 * are ignored by default.
 */
package com.belderix.bta.base;

/**
 * Java half of ApiDataCallBack: declared here so that Kotlin callers may override onFail with a
 * nullable or a non-null message.
 */
public abstract class ApiDataCallBackBase<T> {
    public abstract void onSuccess(T data);

    public void onFail(int code, String msg) {
    }
}
