// Stand-in for the device SDK's result listener.
package com.aliyun.alink.linksdk.tmp.listener;

import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;

public interface IProcessListener {
    void onSuccess(Object result);

    void onFail(ErrorInfo errorInfo);
}
