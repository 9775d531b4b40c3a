// Stand-in for the mesh SDK's list result callback (scan results).
package qk.sdk.mesh.meshsdk.callback;

import java.util.ArrayList;
import java.util.HashMap;

public interface ArrayMapCallback {
    void onResult(ArrayList<HashMap<String, Object>> list);
}
