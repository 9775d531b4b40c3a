/*
 * Exposes page-level actions to the panel web page. WebView calls JavascriptInterface methods on a
 * background thread, so each method hands its work to runOnUiThread. openDeviceDetail builds its
 * Intent from the panel activity's own extras plus the values kept by saveDeviceInfo, which must
 * run first or those three extras are null.
 */
package com.belderix.bta.page.device.home.panel;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.belderix.bta.page.device.home.detail.view.DeviceDetailActivity;

import wendu.dsbridge.CompletionHandler;

/**
 * The panel page's own actions: close, title, call a number, open the device detail page (with
 * the group extras the panel was opened with).
 */
public class PageBridgeJsApi {
    private final BelderixPanelActivity activity;
    private final IBelderixPanelView view;
    private String category;
    private String groupId;
    private String groupMaster;

    public PageBridgeJsApi(BelderixPanelActivity activity, IBelderixPanelView view) {
        this.activity = activity;
        this.view = view;
    }

    public void saveDeviceInfo(String category, String groupId, String groupMaster) {
        this.category = category;
        this.groupId = groupId;
        this.groupMaster = groupMaster;
    }

    @JavascriptInterface
    public void close(Object param, CompletionHandler handler) {
        activity.runOnUiThread(view::finishActivity);
    }

    @JavascriptInterface
    public void setTitle(Object param, CompletionHandler handler) {
        // String.valueOf turns a null param into the title "null".
        activity.runOnUiThread(() -> view.setTitle(String.valueOf(param)));
    }

    /** param: the phone number. */
    @JavascriptInterface
    public void callPhone(Object param, CompletionHandler handler) {
        // The number is passed to initpermissions as text, unchanged.
        activity.runOnUiThread(() -> activity.initpermissions(String.valueOf(param)));
    }

    @JavascriptInterface
    public void openDeviceDetail(Object param, CompletionHandler handler) {
        Intent panel = activity.getIntent();
        // panel_owner 1 becomes "1"; 0, a missing extra or any other number becomes "0".
        Intent intent = new Intent(activity, DeviceDetailActivity.class)
                .putExtra("productKey", panel.getStringExtra("panel_product_key"))
                .putExtra("iotId", panel.getStringExtra("panel_iotid"))
                .putExtra("isOwner", panel.getIntExtra("panel_owner", 0) == 1 ? "1" : "0")
                .putExtra("panel_device_category_key", category)
                .putExtra("panel_group_id", groupId)
                .putExtra("panel_group_master", groupMaster);
        // Only the start is posted; the Intent is built on the calling thread.
        activity.runOnUiThread(() -> activity.startActivity(intent));
    }
}
