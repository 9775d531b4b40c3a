// Stand-in for the camera QR-code scanner (no camera here): the code in front of the camera (set by
// tests) is read at once and handed back as "barCode"; with none the scan is cancelled.
package standin.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ScanCodeActivity extends Activity {
    public static volatile String inView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (inView != null) setResult(RESULT_OK, new Intent().putExtra("barCode", inView));
        finish();
    }
}
