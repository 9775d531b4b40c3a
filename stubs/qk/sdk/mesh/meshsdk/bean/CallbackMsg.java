// Stand-in for the mesh SDK's error report.
package qk.sdk.mesh.meshsdk.bean;

public class CallbackMsg {
    private final int code;
    private final String msg;

    public CallbackMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
