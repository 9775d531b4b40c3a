/*
 * Hosts a device control panel page in a DSBridge DWebView. onCreate sets up the layout and status
 * bar. initView then reads the intent extras (device id, product key, optional MAC, category and
 * group data, status, owner, page URL), configures the WebView and registers script bridges named
 * page, request, network, device and, only when a MAC is given, gatt, before loading the page. The
 * page bridge reaches back into the activity through IBelderixPanelView. Back presses follow
 * WebView history but never return to the local reload error page. onDestroy releases the bridges
 * before destroying the WebView.
 */
package com.belderix.bta.page.device.home.panel;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.push.utils.ALog;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.data.find.MxProduct;
import com.belderix.bta.data.find.ProductConfig;
import com.belderix.bta.page.device.R;
import com.belderix.bta.page.device.bean.DeviceStatusForPanelBean;
import com.belderix.bta.utils.AppUtils;
import com.belderix.bta.utils.LanguageUtils;
import com.belderix.bta.utils.MxBottomDialog;
import com.belderix.bta.utils.StatusBarUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import belderix.sdk.ilop.belderix_component.utils.NetworkUtil;

import wendu.dsbridge.DWebView;

public class BelderixPanelActivity extends BaseActivity implements IBelderixPanelView {
    /**
     * Bridge objects added to this view can be called from page script under the namespace name
     * they were registered with.
     */
    DWebView webview;
    ProgressBar mProgressBar;
    /**
     * Kept as fields so onDestroy can release them; mGattBridgeJsApi stays null when no MAC extra
     * was passed.
     */
    DeviceBridgeJsApi deviceBridgeJsApi;
    GattBridgeJsApi mGattBridgeJsApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_belderix_panel);
        StatusBarUtil.setTranslucentStatus(this);
        // If the dark status bar theme cannot be applied, the status bar falls back to
        // semi-transparent black.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this,0x55000000);
        }
        initView();
    }

    /**
     * Asks for CALL_PHONE at runtime and shows the call dialog for phone only when the permission
     * is granted; a denial or an error does nothing.
     */
    public void initpermissions(final String phone) {
        //权限
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEachCombined(Manifest.permission.CALL_PHONE)
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Permission permission) {
                        if (permission.granted) {
                            call(phone);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    private void initView() {
        webview = findViewById(R.id.panel_webview);
        mProgressBar = findViewById(R.id.progress_webpayer);
        // The intent must carry extras: if getExtras() returns null, this line throws before any
        // other check runs.
        String iotId = getIntent().getExtras().getString("panel_iotid");
        String productKey = getIntent().getExtras().getString("panel_product_key");
        String panel_product_mac = getIntent().getExtras().getString("panel_product_mac");
        // Looked up before the iotId check. deviceProduct is dereferenced below for its product
        // type, so productKey must resolve to a product.
        MxProduct deviceProduct = ProductConfig.getMxProductByProductKey(productKey);
        // A null or empty iotId stops panel setup with an IllegalArgumentException whose message
        // uses a localized string.
        if (TextUtils.isEmpty(iotId)) {
            throw new IllegalArgumentException("iotId " + getString(R.string.page_device_not_empty));
        }
        setSetting(webview, deviceProduct.getProduct_type());

        webview.setWebChromeClient(new MyWebChromeClient());
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Images can start disabled on pre-KitKat versions (see setSetting); they are
                // switched on here once a page finishes loading.
                if (!webview.getSettings().getLoadsImagesAutomatically())
                    webview.getSettings().setLoadsImagesAutomatically(true);
            }
        });
        // 表示跳转需要的种类信息
        String category = getIntent().getStringExtra("panel_device_category_key");
        String groupId = getIntent().getStringExtra("panel_group_id");
        String groupMaster = getIntent().getStringExtra("panel_group_master");
        PageBridgeJsApi pageBridgeJsApi = new PageBridgeJsApi(this, this);
        // Category and group data go to the page bridge before it is registered and before the
        // page loads.
        pageBridgeJsApi.saveDeviceInfo(category, groupId, groupMaster);
        webview.addJavascriptObject(pageBridgeJsApi, "page");
        webview.addJavascriptObject(new RequestBridgeJsApi(), "request");
        webview.addJavascriptObject(new NetworkBridgeJsApi(), "network");


        DeviceStatusForPanelBean deviceStatusForPanelBean = (DeviceStatusForPanelBean) getIntent().getSerializableExtra("panel_status");
        // Without a status extra, the device bridge starts from a status built from iotId, 0 and
        // "Offline".
        if (deviceStatusForPanelBean == null) {
            deviceStatusForPanelBean = new DeviceStatusForPanelBean(iotId, 0, "Offline");
        }
        // owner defaults to 0 when the extra is absent.
        int owner = getIntent().getIntExtra("panel_owner", 0);
        deviceBridgeJsApi = new DeviceBridgeJsApi(AApplication.getInstance(), this, productKey, iotId, owner, deviceStatusForPanelBean);
        deviceBridgeJsApi.setGroupId(groupId);

        webview.addJavascriptObject(deviceBridgeJsApi, "device");

        // The gatt namespace exists only when the panel was opened with a MAC address.
        if (panel_product_mac != null){
            mGattBridgeJsApi = new GattBridgeJsApi(this,panel_product_mac);
            webview.addJavascriptObject(mGattBridgeJsApi, "gatt");
        }

        ALog.e("BelderixPanelActivity===", getIntent().getExtras().getString("panel_url"));
        String url;
        String fileUrl = getIntent().getExtras().getString("panel_url");
        if (fileUrl.startsWith("http")) {
            url = fileUrl;
        } else {
            url = "file://" + fileUrl;
        }

        webview.loadUrl(url);
    }

    private void setSetting(DWebView view, int productType) {
        WebSettings set = view.getSettings();
        // The user agent carries package name, product type and system language; for product type
        // 3 it reads "belderix app/<package> productType/3lang/<language>".
        String ua = "belderix app/" + AppUtils.getPackageName(this) + " productType/" + productType + "lang/" + LanguageUtils.GetSysLanguage();
        set.setUserAgentString(ua);

        //设置是否使用JavaScript脚本
        set.setJavaScriptEnabled(true);
        // 设置 WebView 支持缩放
        set.setSupportZoom(true);
        set.setBuiltInZoomControls(false);

        set.setSavePassword(false);

        // Lollipop and later also allow mixed content in compatibility mode; KitKat and later
        // render with a hardware layer, older versions with a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        set.setTextZoom(100);
        set.setDatabaseEnabled(true);

        //判断联网情况，有网络时不使用缓存，无网络时使用LOAD_CACHE_ELSE_NETWORK
        if (NetworkUtil.isNetworkAvailable(this)) {
            // The cache mode is chosen once, at setup; a later change in connectivity does not
            // update it.
            set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            set.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // 设置是否支持多窗口
        set.setSupportMultipleWindows(false);
        set.setBlockNetworkImage(false);
        //允许网页访问文件
        set.setAllowFileAccess(true);
        // 文件页的脚本不可读其他文件、不可跨源访问
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            set.setAllowFileAccessFromFileURLs(false);
            set.setAllowUniversalAccessFromFileURLs(false);
        }
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置是否自动打开图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            set.setLoadsImagesAutomatically(true); //支持自动加载图片
            set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        else {
            // Before KitKat, pages start without automatic images; onPageFinished in initView
            // turns them on after loading.
            set.setLoadsImagesAutomatically(false);
            set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        set.setLoadWithOverviewMode(false);
        set.setUseWideViewPort(false);
        set.setDomStorageEnabled(true);    //启用或禁用DOM缓存
        set.setNeedInitialFocus(true);
        //设置默认编码格式
        set.setDefaultTextEncodingName("utf-8");
        set.setDefaultFontSize(16);
        set.setMinimumFontSize(12);
        set.setGeolocationEnabled(true);

    }

    /**
     * Titles requested through the view interface are ignored here.
     */
    @Override
    public void setTitle(String title) {

    }

    @Override
    public void finishActivity() {
        // Lets bridge objects close the panel through IBelderixPanelView.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaves the panel when there is no history or when the current page is the local reload
        // error page.
        if (!webview.canGoBack() || webview.getUrl().equals("file:///android_asset/request_failed/reLoad.html")) {
            finish();
        } else {
            WebBackForwardList webBackForwardList = webview.copyBackForwardList();
            if (webBackForwardList.getCurrentIndex() > 0) {
                String historyUrl = webBackForwardList.getItemAtIndex(
                        webBackForwardList.getCurrentIndex() - 1).getUrl();
                // If going back would land on the error page, the activity closes instead of
                // showing it again.
                if (historyUrl.equals("file:///android_asset/request_failed/reLoad.html")) {
                    finish();
                } else {
                    webview.goBack();
                }
            }
        }
    }


    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar hides; any lower value shows it again and updates it, so a later page
            // load brings the bar back.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);//开始加载时候显示进度条
                }
                mProgressBar.setProgress(newProgress);//设置进度值
            }
        }

    }


    /**
     * 打电话
     *
     * @param phoneNum
     */
    private void call(final String phoneNum) {
        int titleCorlor = ContextCompat.getColor(AApplication.getInstance(), R.color.base_text_black_color);
        new MxBottomDialog.Builder(this)
                .setTitle("")
                .addItem(phoneNum, titleCorlor, new MxBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MxBottomDialog dialog, String tag, int position) {
                        dialog.dismiss();
                        // Permission and an empty number are checked again at tap time; if either
                        // fails, the dialog closes without dialing, and any exception from
                        // starting the call is only logged.
                        try {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri uri = Uri.parse("tel:" + phoneNum);
                            intent.setData(uri);
                            if (ActivityCompat.checkSelfPermission(BelderixPanelActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                                return;
                            if (TextUtils.isEmpty(phoneNum))
                                return;
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.component_cancel), new MxBottomDialog.OnClickListener() {
            @Override
            public void onClick(MxBottomDialog dialog) {
                dialog.dismiss();
            }
        }).setNegativeButtonColor(ContextCompat.getColor(BelderixPanelActivity.this, R.color.red_fail)).create().show();
    }

    @Override
    protected void onDestroy() {
        // History and form data are cleared first, then the device bridge and the GATT bridge are
        // released (the GATT bridge stops scanning and disconnects), and the WebView is destroyed
        // last.
        if (webview != null) {
            webview.clearHistory();
            webview.clearFormData();
        }
        if (deviceBridgeJsApi != null)
            deviceBridgeJsApi.onDestroy();
        if (mGattBridgeJsApi !=null)
            mGattBridgeJsApi.onDestroy();
        if (webview != null)
            webview.destroy();
        super.onDestroy();
    }
}
