// Stand-in for DSBridge's WebView: the page calls "namespace.method" through the injected
// _dsbridge object with {"data": value, "_dscbstub": callback name}; the Java object added under
// that namespace answers through a CompletionHandler, which calls the page's callback.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> objects = new HashMap<>();

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /**
     * A null namespace is kept as null here, so no call reaches it; DSBridge stores it as the
     * empty namespace.
     */
    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace, object);
    }

    /** What the page reaches as window._dsbridge. */
    public class Bridge {
        @JavascriptInterface
        public void call(String method, String args) {
            int dot = method.lastIndexOf('.');
            Object target = objects.get(dot < 0 ? "" : method.substring(0, dot));
            try {
                JSONObject arg = new JSONObject(args == null ? "{}" : args);
                String callback = arg.optString("_dscbstub", null);
                // Only (Object, CompletionHandler) methods are found and call returns nothing,
                // unlike DSBridge, which also runs one-argument methods and returns their result.
                Method m = target.getClass().getMethod(method.substring(dot + 1), Object.class, CompletionHandler.class);
                if (!m.isAnnotationPresent(JavascriptInterface.class)) throw new NoSuchMethodException(method);
                m.invoke(target, arg.opt("data"), new CompletionHandler<Object>() {
                    public void complete(Object value) {
                        answer(callback, value, true);
                    }

                    public void complete() {
                        answer(callback, null, true);
                    }

                    public void setProgressData(Object value) {
                        answer(callback, value, false);
                    }
                });
            } catch (Exception e) {
                Log.w("DWebView", "page call " + method + " failed", e);
            }
        }
    }

    private void answer(String callback, Object value, boolean done) {
        if (callback == null) return;
        String data = value == null ? "null" : value instanceof String ? JSONObject.quote((String) value) : value.toString();
        String js = "window." + callback + "(" + data + ");" + (done ? "delete window." + callback + ";" : "");
        if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(js, null);
        else new Handler(Looper.getMainLooper()).post(() -> evaluateJavascript(js, null));
    }
}
