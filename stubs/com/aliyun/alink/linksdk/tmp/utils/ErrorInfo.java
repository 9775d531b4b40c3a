// Stand-in for the device SDK's error: a code and a message.
package com.aliyun.alink.linksdk.tmp.utils;

public class ErrorInfo {
    public final int code;
    public final String msg;

    public ErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
