// Stand-in for the mesh SDK's key-value result callback.
package qk.sdk.mesh.meshsdk.callback;

import java.util.HashMap;

import qk.sdk.mesh.meshsdk.bean.CallbackMsg;

public abstract class MapCallback {
    public abstract void onResult(HashMap<String, Object> map);

    public void onError(CallbackMsg msg) {
    }
}
