// Stand-in for the mesh SDK's entry point (no BLE here): holds the one mesh network of this phone
// in memory and imports/exports it as JSON.
package qk.sdk.mesh.meshsdk;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import qk.sdk.mesh.meshsdk.bean.CallbackMsg;
import qk.sdk.mesh.meshsdk.callback.MapCallback;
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

    public static synchronized void startScan() {
        scanning = true;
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

    // Nodes: their state (attribute -> value, "0100" = switch) and whether they are in range; a
    // node out of range answers nothing. Results come back on the caller's thread.
    private static final Map<String, HashMap<String, Object>> nodeStates = new HashMap<>();
    private static final Set<String> outOfRange = new HashSet<>();
    private static MapCallback statusSubscriber;

    /** Connects through a node in range of the current network: {"code":200}, else an error. */
    public static void connectToProxy(MapCallback callback) {
        boolean ok;
        synchronized (MeshHelper.class) {
            ok = false;
            if (network != null) {
                for (MeshNetwork.NetworkKey k : network.getNetKeys()) {
                    if (k.getKey().equalsIgnoreCase(currentNetKey)) ok = true;
                }
                boolean inRange = false;
                for (MeshNetwork.ProvisionedMeshNode n : network.getNodes()) {
                    if (!outOfRange.contains(n.getUuid())) inRange = true;
                }
                ok = ok && inRange;
            }
            proxyConnected = ok;
        }
        if (ok) {
            HashMap<String, Object> result = new HashMap<>();
            result.put("code", 200);
            callback.onResult(result);
        } else {
            callback.onError(new CallbackMsg(-1, "no proxy node in range"));
        }
    }

    public static synchronized void subscribeStatus(MapCallback callback) {
        statusSubscriber = callback;
    }

    /** Every node in range reports its state to the subscriber, while connected. */
    public static void fetchAllStatus() {
        for (MeshNetwork.ProvisionedMeshNode n : requireMeshNetwork().getNodes()) report(n.getUuid());
    }

    /** Sets an attribute of a node; the node reports it. */
    public static void setNodeState(String uuid, String key, Object value) {
        synchronized (MeshHelper.class) {
            if (!nodeStates.containsKey(uuid)) nodeStates.put(uuid, new HashMap<>());
            nodeStates.get(uuid).put(key, value);
        }
        report(uuid);
    }

    public static synchronized void setNodeInRange(String uuid, boolean inRange) {
        if (inRange) outOfRange.remove(uuid); else outOfRange.add(uuid);
    }

    private static void report(String uuid) {
        HashMap<String, Object> status = new HashMap<>();
        MapCallback subscriber;
        synchronized (MeshHelper.class) {
            subscriber = statusSubscriber;
            if (!proxyConnected || subscriber == null || outOfRange.contains(uuid)) return;
            if (nodeStates.containsKey(uuid)) status.putAll(nodeStates.get(uuid));
        }
        status.put("uuid", uuid);
        subscriber.onResult(status);
    }

    // Messages to one node go through the proxy: the node must be in the network and in range.
    private static final Map<String, Set<String>> nodeGroups = new HashMap<>();

    private static boolean reachable(String uuid) {
        if (!proxyConnected || outOfRange.contains(uuid) || network == null) return false;
        for (MeshNetwork.ProvisionedMeshNode n : network.getNodes()) {
            if (n.getUuid().equals(uuid)) return true;
        }
        return false;
    }

    /** The group addresses the node subscribes to. */
    public static synchronized Set<String> getNodeGroups(String uuid) {
        if (!nodeGroups.containsKey(uuid)) nodeGroups.put(uuid, new HashSet<>());
        return nodeGroups.get(uuid);
    }

    /** Takes the node out of a group address (all of them when null): {"uuid", "code":200}. */
    public static void removeNodeGroup(String uuid, String groupAddress, MapCallback callback) {
        boolean ok;
        synchronized (MeshHelper.class) {
            ok = reachable(uuid);
            if (ok && groupAddress == null) getNodeGroups(uuid).clear();
            if (ok && groupAddress != null) getNodeGroups(uuid).remove(groupAddress);
        }
        if (!ok) {
            callback.onError(new CallbackMsg(-1, "node not reachable"));
            return;
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("uuid", uuid);
        result.put("code", 200);
        callback.onResult(result);
    }

    /** The node's state ({"uuid", "version", ...}), or an error when it can't be reached. */
    public static void getNodeState(String uuid, MapCallback callback) {
        HashMap<String, Object> state = new HashMap<>();
        synchronized (MeshHelper.class) {
            if (reachable(uuid) && nodeStates.containsKey(uuid)) state.putAll(nodeStates.get(uuid));
        }
        if (state.isEmpty()) {
            callback.onError(new CallbackMsg(-1, "node not reachable"));
            return;
        }
        state.put("uuid", uuid);
        callback.onResult(state);
    }
}
