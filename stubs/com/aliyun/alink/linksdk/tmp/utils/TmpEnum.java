// Stand-in for the device SDK's enums (the shadow update type).
package com.aliyun.alink.linksdk.tmp.utils;

public class TmpEnum {
    public enum DeviceShadowUpdateType {
        UPDATE_OPTION_ALL
    }
}
