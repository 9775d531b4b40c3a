/*
 * Subclasses must call super.onCreate before their own setup to be registered, and super.onDestroy
 * to be unregistered. showProgress and disProgress share one lazily built dialog, which
 * BaseFragment also reaches through its host page.
 */
package com.belderix.bta;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.belderix.bta.utils.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of every page: receives EventBus events from onCreate to onDestroy (pages without an
 * {@code @Subscribe} method are skipped), status bar helpers and a progress dialog.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * getClass is resolved at run time, so the tag is the concrete subclass's name.
     */
    protected String TAG = getClass().getSimpleName();
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException noSubscriberMethod) {
            // this page receives no events
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Dismissed before super.onDestroy, while the page's window still exists.
        disProgress();
        super.onDestroy();
    }

    protected void initAppBar() {
        initAppBar(true);
    }

    /** Content under a translucent status bar, with dark icons when asked (else a dim bar). */
    protected void initAppBar(boolean darkIcons) {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        // The colour is set only when dark icons were asked for and setStatusBarDarkTheme returned
        // false; with darkIcons false the bar stays translucent.
        if (darkIcons && !StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    public void setAppBarColorWhite() {
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setStatusBarDarkTheme(this, true);
    }

    public void showProgress() {
        if (isFinishing()) return;
        // Built once and reused; it ignores back presses, so only disProgress closes it.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.progress_loading));
            progress.setCancelable(false);
        }
        progress.show();
    }

    public void disProgress() {
        // Does nothing when no dialog exists or it is already hidden.
        if (progress != null && progress.isShowing()) progress.dismiss();
    }
}
