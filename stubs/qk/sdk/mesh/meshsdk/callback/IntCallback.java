// Stand-in for the mesh SDK's error-code callback.
package qk.sdk.mesh.meshsdk.callback;

public interface IntCallback {
    void onResultMsg(int code);
}
