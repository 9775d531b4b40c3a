// Stand-in for the mesh SDK's text result callback.
package qk.sdk.mesh.meshsdk.callback;

public abstract class StringCallback {
    public abstract void onResultMsg(String msg);
}
