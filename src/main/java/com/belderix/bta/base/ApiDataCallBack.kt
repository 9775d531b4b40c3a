package com.belderix.bta.base

/**
 * Result of an API call: onSuccess with the data, or onFail with the server's code and message.
 */
abstract class ApiDataCallBack<in T> : ApiDataCallBackBase<@UnsafeVariance T>()
