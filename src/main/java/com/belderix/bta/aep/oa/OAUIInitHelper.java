/*
 * Stores the language and country from setLanguage in two static fields, and wraps MobPush setup
 * and start/stop control. initMobPush registers a receiver whose custom-message callback posts an
 * OAEventMessage of type FISH_LOGOUT_OTHER on the default EventBus, so every subscriber to that
 * type reacts to any pushed custom message; notification messages are only logged. reStartMobPush
 * and stopMobPush each check isPushStopped first, so two calls in a row issue at most one restart
 * or stop.
 */
package com.belderix.bta.aep.oa;

import android.content.Context;
import android.util.Log;

import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.belderix.bta.event.OAEventMessage;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class OAUIInitHelper {
    /**
     * Both fields start empty and stay empty until setLanguage runs; readers see only the last
     * locale passed in.
     */
    public static String COUNTRY = "";
    public static String LANGUAGE = "";

    public static void setLanguage(Locale locale) {
        LANGUAGE = locale.getLanguage();
        COUNTRY = locale.getCountry();
    }

    public static void initMobPush(){
        MobPush.addPushReceiver(new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage message) {
                Log.d("MobPushReceiver", message.toString());
                final OAEventMessage oaEventMessage = new OAEventMessage();
                oaEventMessage.type = "FISH_LOGOUT_OTHER";
                EventBus.getDefault().post(oaEventMessage);
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage message) {
                Log.d("MobPushReceiver", message.toString());
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message) {
            }

            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {
            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
            }
        });
    }

    public static void reStartMobPush(){
        if(MobPush.isPushStopped()) {
            Log.d("OAUIInitHelper", "restartPush()");
            MobPush.restartPush();
        }
    }

    public static void stopMobPush(){
        if(!MobPush.isPushStopped()){
            Log.d("OAUIInitHelper", "stopPush()");
            MobPush.stopPush();
        }
    }

    public static boolean isPushStopped(){

        return MobPush.isPushStopped();
    }
}
