// Stand-in for the device SDK's enums (the shadow update type, the channel tried first).
package com.aliyun.alink.linksdk.tmp.utils;

public class TmpEnum {
    public enum DeviceShadowUpdateType {
        UPDATE_OPTION_ALL
    }

    public enum ChannelStrategy {
        LOCAL_CHANNEL_FIRST
    }
}
