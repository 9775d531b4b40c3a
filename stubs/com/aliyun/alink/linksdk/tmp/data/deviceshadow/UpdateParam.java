// Stand-in for the device SDK's shadow update options: which part of the shadow to update.
package com.aliyun.alink.linksdk.tmp.data.deviceshadow;

import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;

public class UpdateParam {
    public TmpEnum.DeviceShadowUpdateType updateType;
}
