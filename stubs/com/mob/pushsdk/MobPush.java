// Stand-in for the MobPush SDK (no push server here): keeps the receivers, the stopped state and a
// registration id made once per process. deliverCustomMessage hands a message to the receivers, as
// the push service would when one arrives.
package com.mob.pushsdk;

import android.content.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobPush {
    private static final List<MobPushReceiver> RECEIVERS = new CopyOnWriteArrayList<>();
    private static final String REGISTRATION_ID = UUID.randomUUID().toString();
    private static boolean stopped;

    public static void addPushReceiver(MobPushReceiver receiver) {
        RECEIVERS.add(receiver);
    }

    public static boolean isPushStopped() {
        return stopped;
    }

    public static void restartPush() {
        stopped = false;
    }

    public static void stopPush() {
        stopped = true;
    }

    public static void getRegistrationId(MobPushCallback<String> callback) {
        callback.onCallback(REGISTRATION_ID);
    }

    public static void deliverCustomMessage(Context context, MobPushCustomMessage message) {
        if (stopped) return;
        for (MobPushReceiver receiver : RECEIVERS) receiver.onCustomMessageReceive(context, message);
    }
}
