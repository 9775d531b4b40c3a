// Stand-in for a ShareSDK platform: authorizing (showUser) succeeds at once with this platform's
// open id for the phone's user (made once per process) and reports it as action 8 (user info);
// removeAccount drops the authorization.
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private final String name;
    private final String openId;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
        this.openId = name.toLowerCase() + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return !TextUtils.isEmpty(db.getUserId());
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Authorizes the user signed in on this phone (account null) and reports the user info. */
    public void showUser(String account) {
        // Ignores account and calls onComplete before returning. ShareSDK answers later, after
        // authorizing, and a non-null account asks for that account's info.
        db.userId = openId;
        if (listener == null) return;
        HashMap<String, Object> info = new HashMap<>();
        info.put("openid", openId);
        listener.onComplete(this, ACTION_USER_INFOR, info);
    }

    public void removeAccount(boolean removeCookie) {
        db.userId = null;
    }
}
