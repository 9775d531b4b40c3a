// Stand-in for ShareSDK's stored authorization of a platform: the authorized user's open id.
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;

    public String getUserId() {
        return userId;
    }
}
