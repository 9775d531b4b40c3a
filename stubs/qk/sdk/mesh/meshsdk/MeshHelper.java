// Stand-in for the mesh SDK's entry point (no BLE here): holds the one mesh network of this phone
// in memory and imports/exports it as JSON.
package qk.sdk.mesh.meshsdk;

import com.google.gson.Gson;

import qk.sdk.mesh.meshsdk.callback.StringCallback;
import qk.sdk.mesh.meshsdk.mesh.MeshNetwork;

public class MeshHelper {
    private static MeshNetwork network;
    private static boolean scanning;
    private static boolean proxyConnected;
    private static String currentNetKey;

    public static synchronized MeshNetwork getMeshNetwork() {
        return network;
    }

    /** The current network, created empty when there is none. */
    public static synchronized MeshNetwork requireMeshNetwork() {
        if (network == null) network = new MeshNetwork();
        return network;
    }

    public static synchronized void deleteCurrentMeshNetwork(StringCallback callback) {
        network = null;
        if (callback != null) callback.onResultMsg("deleted");
    }

    public static synchronized void importMeshNetwork(String json, StringCallback callback) {
        network = new Gson().fromJson(json, MeshNetwork.class);
        if (callback != null) callback.onResultMsg(json);
    }

    public static synchronized String exportMeshNetwork() {
        return new Gson().toJson(requireMeshNetwork());
    }

    public static synchronized void stopScan() {
        scanning = false;
    }

    public static synchronized boolean isScanning() {
        return scanning;
    }

    public static synchronized void disConnect() {
        proxyConnected = false;
    }

    public static synchronized boolean isConnectedToProxy() {
        return proxyConnected;
    }

    /** Adds the net key (index = count so far) unless the network has it; true when added. */
    public static synchronized boolean addNetKey(String key) {
        MeshNetwork net = requireMeshNetwork();
        for (MeshNetwork.NetworkKey k : net.getNetKeys()) {
            if (k.getKey().equalsIgnoreCase(key)) return false;
        }
        net.addNetKey(new MeshNetwork.NetworkKey(net.getNetKeys().size(), key));
        return true;
    }

    /** Adds an app key bound to the current net key unless the network has it; true when added. */
    public static synchronized boolean addAppKey(String key) {
        MeshNetwork net = requireMeshNetwork();
        for (MeshNetwork.ApplicationKey k : net.getAppKeys()) {
            if (k.getKey().equalsIgnoreCase(key)) return false;
        }
        int bound = 0;
        for (MeshNetwork.NetworkKey k : net.getNetKeys()) {
            if (k.getKey().equalsIgnoreCase(currentNetKey)) bound = k.getKeyIndex();
        }
        net.addAppKey(new MeshNetwork.ApplicationKey(net.getAppKeys().size(), bound, key));
        return true;
    }

    public static synchronized void setCurrentNetKey(String key) {
        currentNetKey = key;
    }

    public static synchronized String getCurrentNetKey() {
        return currentNetKey;
    }
}
