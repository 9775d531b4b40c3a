// Stand-in for the mesh SDK's entry point (no BLE here): holds the one mesh network of this phone
// in memory and imports/exports it as JSON; scans and provisions the devices in range (NEARBY).
package qk.sdk.mesh.meshsdk;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import qk.sdk.mesh.meshsdk.bean.CallbackMsg;
import qk.sdk.mesh.meshsdk.callback.ArrayMapCallback;
import qk.sdk.mesh.meshsdk.callback.IntCallback;
import qk.sdk.mesh.meshsdk.callback.MapCallback;
import qk.sdk.mesh.meshsdk.callback.StringCallback;
import qk.sdk.mesh.meshsdk.mesh.MeshNetwork;
import qk.sdk.mesh.meshsdk.util.MeshConstants.ConnectState;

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
        boolean ok;
        synchronized (MeshHelper.class) {
            ok = reachable(uuid);
            if (nodeStates.containsKey(uuid)) state.putAll(nodeStates.get(uuid));
        }
        if (!ok) {
            callback.onError(new CallbackMsg(-1, "node not reachable"));
            return;
        }
        state.put("uuid", uuid);
        callback.onResult(state);
    }

    /**
     * Unprovisioned devices in range (tests fill it): a mesh device advertises its
     * "uuid" and holds its identity ("productKey", "deviceName", "deviceSecret"); a BLE enrollee
     * advertises "mac", "productKey", "productId" and "deviceName".
     */
    public static final List<Map<String, Object>> NEARBY = new CopyOnWriteArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Scans for "unProvisioned" mesh devices (their uuid) or, for another type, BLE enrollees (their
     * advert); the result, or an error when Bluetooth is off, comes on the main thread.
     */
    public static void startScan(String type, ArrayMapCallback callback, IntCallback error) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            MAIN.post(() -> error.onResultMsg(-1));
            return;
        }
        startScan();
        boolean mesh = "unProvisioned".equals(type);
        ArrayList<HashMap<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> device : NEARBY) {
            if (mesh && device.containsKey("uuid")) {
                HashMap<String, Object> advert = new HashMap<>();
                advert.put("uuid", device.get("uuid"));
                found.add(advert);
            } else if (!mesh && device.containsKey("mac")) {
                found.add(new HashMap<>(device));
            }
        }
        MAIN.post(() -> callback.onResult(found));
    }

    /**
     * Provisions the mesh device in range into the network with netKey: it gets the next unicast
     * address and becomes a node. Each state comes as {"code"} on the main thread, the identity with
     * DEVICE_QUADRUPLE_RECEIVED; with setWifi the device then joins Wi-Fi (10001, 10004, 10002); last
     * comes {"code":200, identity, "meshAddress"}. A device out of range or an unknown key is an
     * error (PROVISION_FAILED).
     */
    public static void provision(String uuid, String netKey, boolean setWifi, MapCallback callback) {
        List<HashMap<String, Object>> reports = new ArrayList<>();
        reports.add(state(ConnectState.CONNECTING.code));
        Map<String, Object> device = null;
        for (Map<String, Object> d : NEARBY) {
            if (uuid.equalsIgnoreCase(String.valueOf(d.get("uuid")))) device = d;
        }
        boolean keyKnown = false;
        synchronized (MeshHelper.class) {
            for (MeshNetwork.NetworkKey k : requireMeshNetwork().getNetKeys()) {
                if (k.getKey().equalsIgnoreCase(netKey)) keyKnown = true;
            }
        }
        if (device == null || !keyKnown) {
            String why = device == null ? "device not in range" : "unknown network key";
            for (HashMap<String, Object> r : reports) MAIN.post(() -> callback.onResult(r));
            MAIN.post(() -> callback.onError(new CallbackMsg(ConnectState.PROVISION_FAILED.code, why)));
            return;
        }
        NEARBY.remove(device);
        int address = 1;
        synchronized (MeshHelper.class) {
            List<MeshNetwork.ProvisionedMeshNode> nodes = requireMeshNetwork().getNodes();
            for (MeshNetwork.ProvisionedMeshNode n : nodes) address = Math.max(address, n.getUnicastAddress() + 1);
            nodes.add(new MeshNetwork.ProvisionedMeshNode(String.valueOf(device.get("uuid")), address));
        }
        HashMap<String, Object> identity = new HashMap<>(device);
        identity.put("meshAddress", address);
        reports.add(state(ConnectState.DEVICE_CONNECTED.code));
        reports.add(state(ConnectState.DISCOVERED_SERVICE.code));
        reports.add(state(ConnectState.PROVISION_SUCCESS.code));
        reports.add(state(ConnectState.BIND_APP_KEY_SUCCESS.code));
        HashMap<String, Object> quadruple = new HashMap<>(identity);
        quadruple.put("code", ConnectState.DEVICE_QUADRUPLE_RECEIVED.code);
        reports.add(quadruple);
        if (setWifi) {
            reports.add(state(10001));
            reports.add(state(10004));
            reports.add(state(10002));
        }
        identity.put("code", 200);
        reports.add(identity);
        for (HashMap<String, Object> r : reports) MAIN.post(() -> callback.onResult(r));
    }

    private static HashMap<String, Object> state(int code) {
        HashMap<String, Object> r = new HashMap<>();
        r.put("code", code);
        return r;
    }
}
