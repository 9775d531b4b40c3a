/*
 * Lists the users a single device is shared with and lets one be removed by long press. The device
 * name and iotId come from the launching intent and must be read before initView, because the
 * title and the adapter use them. onCreate shows progress and asks ShareSubUserBusiness for the
 * list; onReceiveList and onReceiveListFailed hide the progress. A successful removal shows
 * progress and reloads the whole list. Pull-to-refresh and load-more are switched off, so the list
 * changes only through these calls.
 */
package com.belderix.bta.page.share.subuser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.RefreshRecycleViewLayout;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.page.share.pojo.SubUser;
import com.belderix.bta.share.R;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.List;

public class ShareSubUserActivity extends BaseActivity implements ShareSubUserBusiness.ShareSubUserBusinessCallback {
    private static final String TAG = "ShareSubUserActivity";

    /**
     * Request code checked in onActivityResult: a RESULT_OK result under this code finishes the
     * activity.
     */
    public static final int INTENT_ADD_SHARE_USER_REQUEST_CODE = 101;

    /**
     * Both defaults are overwritten in initIntent. getStringExtra returns null when an extra is
     * absent, so either field can end up null.
     */
    private String deviceName = "";
    private String deviceId = "";

    private ShareSubUserBusiness business;
    private RefreshRecycleViewLayout refreshLayout;
    private ShareSubUserAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_subuser_activity);
        setAppBarColorWhite();
        business = new ShareSubUserBusiness();
        business.setCallback(this);
        // The intent is read first because initView sets the title from deviceName and passes
        // deviceId to the adapter.
        initIntent();
        initView();
        showProgress();
        initData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        deviceName = intent.getStringExtra("deviceName");
        deviceId=intent.getStringExtra("iotId");
        // Serializes the whole intent with fastjson for the debug log.
        ILog.d(TAG, "intent：" + JSON.toJSONString(intent) + "\ndn：" + deviceName + "dId："+deviceId);
    }

    private void initView() {
        MxUINavigationBar mxUINavigationBar = findViewById(R.id.navigation_bar);
        mxUINavigationBar.setDisplayDividerEnable(false);
        mxUINavigationBar.setTitle(deviceName);
        mxUINavigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                ActivityCompat.finishAfterTransition(ShareSubUserActivity.this);
            }
        });

        refreshLayout = findViewById(R.id.refresh_layout);
        // Swipe refresh and load-more are both disabled and their listeners cleared, so reloading
        // happens only through initData.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(null);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(null);

        initRecyclerView();
    }

    private void initRecyclerView() {
        adapter = new ShareSubUserAdapter(ShareSubUserActivity.this,deviceId);
        adapter.setOnItemLongClickListener(new ShareSubUserAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                new MxAlertDialog.Builder(ShareSubUserActivity.this)
                        .setTitle(getString(R.string.share_confirm_dialog_delete_shared_user))
                        .setPositiveButton(getString(R.string.ali_sdk_openaccount_confirm), dialog -> {
                            // The instanceof test skips the trailing add row, which is an
                            // AddShareUser, so confirming on that row removes nothing.
                            if (adapter.getList() != null && adapter.getList().get(position) instanceof SubUser) {
                                SubUser subUser = (SubUser) adapter.getList().get(position);
                                // No progress is shown at this point. The outcome arrives in
                                // onSharedUserRemovedSuccess or onRemoveUserFailed.
                                business.removeSharedUser(subUser.getIotID(), subUser.getIdentityID());
                            }
                            dialog.dismiss();
                        })
                        .setNegativeButton(getString(R.string.ali_sdk_openaccount_cancel), dialog -> dialog.dismiss())
                        .create().show();
            }
        });

        LinearLayoutManager mgr = new LinearLayoutManager(this);
        mgr.setOrientation(LinearLayoutManager.VERTICAL);
        refreshLayout.getRecyclerView().setLayoutManager(mgr);
        refreshLayout.setAdapter(adapter);
    }

    private void initData() {
        business.getSubUserList(deviceId);
    }

    @Override
    public void onReceiveList(List<SubUser> list) {
        // Callbacks that arrive after the screen has started finishing are dropped, so views are
        // not updated.
        if (isFinishing()) return;
        disProgress();
        adapter.setList(list);
    }

    @Override
    public void onRemoveUserFailed(String errorMessage) {
        if (isFinishing()) return;
        // Both a null and an empty message fall back to the generic network error text.
        LinkToast.makeText(ShareSubUserActivity.this, TextUtils.isEmpty(errorMessage) ?
                getString(R.string.share_network_error) : errorMessage)
                .setGravity(Gravity.CENTER)
                .show();
    }

    @Override
    public void onSharedUserRemovedSuccess() {
        if (isFinishing()) return;
        // The list is reloaded from the server instead of the row being removed locally.
        showProgress();
        initData();
    }

    @Override
    public void onReceiveListFailed(String errorMessage) {
        if (isFinishing()) return;
        disProgress();
        // setList(null) leaves only the add row, so a user can still be added after a failed load.
        adapter.setList(null);
        LinkToast.makeText(ShareSubUserActivity.this,
                errorMessage == null ? getString(R.string.share_network_error) : errorMessage)
                .setGravity(Gravity.CENTER)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold. A cancelled result, or a result under another request code,
        // leaves the screen open.
        if (resultCode == RESULT_OK && requestCode == INTENT_ADD_SHARE_USER_REQUEST_CODE) {
            finish();
        }
    }
}
