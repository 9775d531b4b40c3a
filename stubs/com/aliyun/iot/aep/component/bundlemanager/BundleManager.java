// Stand-in for the plugin bundle store: no plugin bundles are downloaded here, so there is nothing
// to remove.
package com.aliyun.iot.aep.component.bundlemanager;

public class BundleManager {
    private static final BundleManager INSTANCE = new BundleManager();

    public static BundleManager getInstance() {
        return INSTANCE;
    }

    public void removePlugin(String url) {
    }
}
