/*
 * Unlike ApiDataCallBack, both outcomes may carry nullable data.
 */
package com.belderix.bta.base

/**
 * Result of an API call whose failure still carries data.
 */
interface FailWithDataCallback<T> {
    fun onSuccess(data: T?)

    fun onFail(code: Int, msg: String?, data: T?)
}
