// Stand-in for the mesh SDK's constants: the states a provisioning run reports.
package qk.sdk.mesh.meshsdk.util;

public class MeshConstants {
    public enum ConnectState {
        CONNECTING(1), DEVICE_CONNECTED(2), DISCOVERED_SERVICE(3), PROVISION_SUCCESS(4),
        BIND_APP_KEY_SUCCESS(5), DEVICE_QUADRUPLE_RECEIVED(6), PROVISION_FAILED(-1);

        public final int code;

        ConnectState(int code) {
            this.code = code;
        }
    }
}
