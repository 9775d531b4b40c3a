// Stand-in for the mesh SDK's network model: keys, provisioned nodes and groups. Keys and groups
// are handed out as copies, so a caller may remove entries while it walks them.
package qk.sdk.mesh.meshsdk.mesh;

import java.util.ArrayList;
import java.util.List;

public class MeshNetwork {
    private List<NetworkKey> netKeys = new ArrayList<>();
    private List<ApplicationKey> appKeys = new ArrayList<>();
    private List<ProvisionedMeshNode> nodes = new ArrayList<>();
    private List<Group> groups = new ArrayList<>();

    public synchronized List<NetworkKey> getNetKeys() {
        return new ArrayList<>(netKeys);
    }

    public synchronized List<ApplicationKey> getAppKeys() {
        return new ArrayList<>(appKeys);
    }

    public synchronized List<ProvisionedMeshNode> getNodes() {
        return nodes;
    }

    public synchronized List<Group> getGroups() {
        return new ArrayList<>(groups);
    }

    public synchronized void addNetKey(NetworkKey key) {
        netKeys.add(key);
    }

    public synchronized void addAppKey(ApplicationKey key) {
        appKeys.add(key);
    }

    public synchronized void addGroup(Group group) {
        groups.add(group);
    }

    public synchronized boolean removeNetKey(NetworkKey key) {
        return netKeys.remove(key);
    }

    public synchronized boolean removeAppKey(ApplicationKey key) {
        return appKeys.remove(key);
    }

    public synchronized boolean removeGroup(Group group) {
        return groups.remove(group);
    }

    public static class NetworkKey {
        private final int keyIndex;
        private final String key;

        public NetworkKey(int keyIndex, String key) {
            this.keyIndex = keyIndex;
            this.key = key;
        }

        public int getKeyIndex() {
            return keyIndex;
        }

        public String getKey() {
            return key;
        }
    }

    public static class ApplicationKey {
        private final int keyIndex;
        private final int boundNetKeyIndex;
        private final String key;

        public ApplicationKey(int keyIndex, int boundNetKeyIndex, String key) {
            this.keyIndex = keyIndex;
            this.boundNetKeyIndex = boundNetKeyIndex;
            this.key = key;
        }

        public int getBoundNetKeyIndex() {
            return boundNetKeyIndex;
        }

        public String getKey() {
            return key;
        }
    }

    public static class ProvisionedMeshNode {
        private final String uuid;
        private final int unicastAddress;

        public ProvisionedMeshNode(String uuid, int unicastAddress) {
            this.uuid = uuid;
            this.unicastAddress = unicastAddress;
        }

        public String getUuid() {
            return uuid;
        }

        public int getUnicastAddress() {
            return unicastAddress;
        }
    }

    public static class Group {
        private final int address;
        private final String name;

        public Group(int address, String name) {
            this.address = address;
            this.name = name;
        }
    }
}
