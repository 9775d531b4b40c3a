/*
 * Shows one document in a WebView, with the navigation title taken from the "title" extra. A
 * non-empty "url" extra is loaded at once and ends setup; otherwise the document address is
 * fetched through MXIlopHelper.getDocURL and loaded when the reply arrives.
 */
package com.belderix.bta.page.mine.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.R;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import belderix.sdk.ilop.belderix_component.http.bean.MxTitleURLBean;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

/**
 * A document page: loads the "url" extra, else the document of type INTENT_URL_TYPE (1 privacy
 * policy, 2 service agreement) that the server names.
 */
public class MineProtocolActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        setAppBarColorWhite();
        MxUINavigationBar bar = findViewById(R.id.navigation_bar);
        bar.setTitle(getIntent().getStringExtra("title"));
        bar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                finish();
            }
        });
        webView = findViewById(R.id.protocol_web);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            // Returning here keeps the server lookup from also running and loading over the page
            // that was asked for.
            return;
        }
        // Without an INTENT_URL_TYPE extra the type defaults to 1.
        MXIlopHelper.INSTANCE.getDocURL(getIntent().getIntExtra("INTENT_URL_TYPE", 0x01), new ApiDataCallBack<MxTitleURLBean>() {
            @Override
            public void onSuccess(MxTitleURLBean data) {
                // A null reply leaves the WebView empty, and the isFinishing check keeps a late
                // reply from loading into a page that is being closed.
                if (data != null && !isFinishing()) webView.loadUrl(data.getUrl());
            }
        });
    }
}
