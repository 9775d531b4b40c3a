// Stand-in for the plugin router's cache of page plugins by URL: the panels here are web pages and
// no plugin is ever cached, so it finds none and has nothing to delete.
package com.aliyun.alink.page.rn.router;

public class RouterManager {
    private static final RouterManager INSTANCE = new RouterManager();

    public static RouterManager getInstance() {
        return INSTANCE;
    }

    public RouterData getRouter(String url) {
        return null;
    }

    public void delete(String url) {
    }

    public static class RouterData {
        public String pluginUrl;
    }
}
