// Stand-in for the mesh SDK's logger.
package qk.sdk.mesh.meshsdk.util;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
