// Stand-in for the app framework's router: a page URL becomes an Intent (ACTION_VIEW, the URL as
// data, the Bundle as extras) that the manifest's intent-filters resolve within this app. Relative
// paths ("/page/x", "page/x") are taken as https://com.belderix.bta/page/x. A URL no page answers
// is logged and ignored.
package com.aliyun.iot.aep.component.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class Router {
    private static final Router INSTANCE = new Router();
    private static final String HOST = "https://com.belderix.bta/";

    public static Router getInstance() {
        return INSTANCE;
    }

    public void toUrl(Context context, String url) {
        toUrl(context, url, null);
    }

    public void toUrl(Context context, String url, Bundle extras) {
        Intent intent = intentFor(context, url, extras);
        if (intent == null) return;
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void toUrlForResult(Activity activity, String url, int requestCode) {
        toUrlForResult(activity, url, requestCode, null);
    }

    public void toUrlForResult(Activity activity, String url, int requestCode, Bundle extras) {
        Intent intent = intentFor(activity, url, extras);
        if (intent != null) activity.startActivityForResult(intent, requestCode);
    }

    /** The Intent for a page URL, or null when no page of this app answers it. */
    public static Intent intentFor(Context context, String url, Bundle extras) {
        if (context == null || url == null) return null;
        String full = url.contains("://") ? url : HOST + (url.startsWith("/") ? url.substring(1) : url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(full)).setPackage(context.getPackageName());
        if (extras != null) intent.putExtras(extras);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            Log.w("Router", "no page for " + url);
            return null;
        }
        return intent;
    }
}
