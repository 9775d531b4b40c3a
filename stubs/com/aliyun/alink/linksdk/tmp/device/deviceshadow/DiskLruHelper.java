// Stand-in for the device SDK's disk cache: one folder per cache name under the app's cache dir.
package com.aliyun.alink.linksdk.tmp.device.deviceshadow;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.io.File;

public class DiskLruHelper {
    private final File dir;

    public DiskLruHelper(String name, int version) {
        dir = new File(AApplication.getInstance().getCacheDir(), name + "-" + version);
    }

    public void clearCache() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) f.delete();
        }
    }
}
