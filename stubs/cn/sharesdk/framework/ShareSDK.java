// Stand-in for ShareSDK (QQ/WeChat sign-in can't be had here): hands out the two platforms the app
// signs in with, one instance each; an unknown name gives null.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        if (!PLATFORMS.containsKey(name)) {
            if (QQ.NAME.equals(name)) PLATFORMS.put(name, new QQ());
            else if (Wechat.NAME.equals(name)) PLATFORMS.put(name, new Wechat());
        }
        return PLATFORMS.get(name);
    }
}
