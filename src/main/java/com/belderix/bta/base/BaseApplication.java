/*
 * onCreate runs in this order: it resets ACTIVITIES and starts Tracker, hands one base URL from
 * CommonUtil to both HttpHelper and IoTAPIClientFactory, and sets the appid head. It then applies
 * the device locale and push through OAUIInitHelper, and last registers on EventBus for onOa.
 * Tracker's list, newest last, drives clearActivity, killProcess and the logout redirect.
 */
package com.belderix.bta.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.belderix.bta.aep.oa.OAUIInitHelper;
import com.belderix.bta.event.OAEventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.CommonUtil;

/**
 * Sets up the own server and the IoT API, push, and keeps the live pages so that logging out
 * leads back to the login page.
 */
public class BaseApplication extends AApplication {
    /**
     * Router target opened after every page is finished on account logout.
     */
    public static final String LOGIN_URL = "https://com.belderix.bta/page/oa/login";
    /**
     * Live pages, added on creation and removed on destruction by Tracker, so the newest is last.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ACTIVITIES.clear();
        registerActivityLifecycleCallbacks(new Tracker());
        HttpHelper.INSTANCE.init(this, CommonUtil.INSTANCE.getBaseUrl(null));
        HttpHelper.INSTANCE.setHttpHead("appid", CommonUtil.INSTANCE.getAppId(null));
        IoTAPIClientFactory.setHost(CommonUtil.INSTANCE.getBaseUrl(null));
        OAUIInitHelper.setLanguage(Locale.getDefault());
        OAUIInitHelper.initMobPush();
        EventBus.getDefault().register(this);
    }

    /** Finishes every live page except the one with this simple class name. */
    public static void clearActivity(String keepSimpleName) {
        // Loops over a copy, so Tracker removing a destroyed page cannot disturb the loop. Every
        // page whose simple name matches is kept.
        for (Activity a : new ArrayList<>(ACTIVITIES)) {
            if (!a.getClass().getSimpleName().equals(keepSimpleName)) a.finish();
        }
    }

    /** Leaves the app: every live page finishes. */
    public static void killProcess() {
        // Pages close through their normal lifecycle and leave the list as Tracker sees them
        // destroyed.
        for (Activity a : new ArrayList<>(ACTIVITIES)) a.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOa(OAEventMessage event) {
        // Only MXIlopHelper.logout runs for this type; no page is closed here.
        if ("FISH_LOGOUT_OTHER".equals(event.type)) {
            MXIlopHelper.INSTANCE.logout();
        } else if ("FISH_LOGOUT_ACCOUNT".equals(event.type)) {
            // Several 10403 replies may each post this: the login page opens once.
            Activity top = ACTIVITIES.isEmpty() ? null : ACTIVITIES.get(ACTIVITIES.size() - 1);
            if (top != null && top.getClass().getSimpleName().equals("OALoginActivity")) return;
            // Pages are finished before the login route opens, so the new login page is not among
            // those finished.
            killProcess();
            Router.getInstance().toUrl(this, LOGIN_URL);
        }
    }

    /**
     * Only creation and destruction change the list; the other callbacks are empty.
     */
    private static class Tracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ACTIVITIES.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ACTIVITIES.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
