// Stand-in for the mesh SDK's BLE GATT manager (no radio): the devices in range are listed by MAC
// (tests fill the list); a connected device keeps what the app writes to it.
package qk.sdk.mesh.meshsdk.mesh;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BleMeshManager {
    /** Devices in range by MAC, each with the data written to it. */
    public static final Map<String, List<byte[]>> NEARBY = new ConcurrentHashMap<>();
    private String connected;

    public BleMeshManager(Context context) {
    }

    /** True when the device is in range and now connected. */
    public synchronized boolean connect(String mac) {
        connected = NEARBY.containsKey(mac) ? mac : null;
        return connected != null;
    }

    public synchronized boolean isConnected() {
        return connected != null && NEARBY.containsKey(connected);
    }

    /** True when the data reached the connected device. */
    public synchronized boolean send(byte[] data) {
        if (!isConnected()) return false;
        NEARBY.get(connected).add(data);
        return true;
    }

    public synchronized void disconnect() {
        connected = null;
    }
}
