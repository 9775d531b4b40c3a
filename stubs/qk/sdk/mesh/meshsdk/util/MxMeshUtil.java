// Stand-in for the mesh SDK's helpers: a device's UUID holds its product id in decimal, followed by
// a five-digit serial number.
package qk.sdk.mesh.meshsdk.util;

public class MxMeshUtil {
    public static long getProductIdByUUID(String uuid) {
        return Long.parseLong(uuid.substring(0, uuid.length() - 5));
    }
}
