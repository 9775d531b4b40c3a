/*
 * Shares one StandInCloud server among the tests of a class. startCloud starts it and publishes
 * its URL as the belderix.baseUrl system property before any test runs, resetCloud returns it to
 * its seed before each test, and closePages drains it after each. Tests wait for asynchronous work
 * by idling Robolectric's main looper through idleUntil. signIn goes through MXIlopHelper.login
 * and reads the outcome from EventBus, not from a return value.
 */
package com.belderix.bta

import android.app.Activity
import android.os.Looper
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper
import belderix.sdk.ilop.belderix_component.utils.MXPreference
import com.belderix.bta.base.BaseApplication
import com.belderix.bta.event.OAEventMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.cloud.StandInCloud

/**
 * Base of the tests: one stand-in cloud on 127.0.0.1 per test class, back to its seed before each
 * test; the app is pointed at it before it starts.
 */
abstract class CloudTest {

    @Before
    fun resetCloud() = cloud.reset()

    /**
     * Lets the requests still on their way be answered (the cloud quiet for 150 ms), then destroys
     * the pages the test opened (they leave EventBus), so that nothing of one test runs in the next.
     */
    @After
    fun closePages() {
        // Five-second cap; the loop ends earlier once 150 ms pass with nothing in flight and the
        // served count unchanged.
        val end = System.currentTimeMillis() + 5_000
        // -1 never equals a real count, so the first pass always records the current count and
        // starts the quiet window.
        var served = -1
        var quietSince = 0L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            val now = System.currentTimeMillis()
            if (cloud.inFlight.get() > 0 || cloud.served.get() != served) {
                served = cloud.served.get()
                quietSince = now
            } else if (now - quietSince > 150) break
        }
        @Suppress("UNCHECKED_CAST")
        val live = BaseApplication::class.java.getDeclaredField("ACTIVITIES").apply { isAccessible = true }.get(null) as List<Activity>
        // Iterates a copy because destroying a page may remove it from the live list; runCatching
        // keeps one page that fails to tear down from stopping the rest.
        for (page in ArrayList(live)) runCatching { ActivityController.of(page).pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until cond holds (10 s at most). */
    fun idleUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            // The condition is checked before each idle, so one that already holds returns without
            // idling.
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Signs in through the app's login chain; returns the FISH_LOGIN_ACT event. */
    fun signIn(account: String = "13800000000", password: String = "abc123"): OAEventMessage {
        val events = ArrayList<OAEventMessage>()
        val subscriber = object {
            // Only FISH_LOGIN_ACT events are kept; other OAEventMessage types posted during login
            // are ignored.
            @Subscribe
            fun on(e: OAEventMessage) { if (e.type == "FISH_LOGIN_ACT") events.add(e) }
        }
        EventBus.getDefault().register(subscriber)
        MXIlopHelper.login(account, password, "86", 0)
        idleUntil { events.isNotEmpty() }
        // Unregistering keeps this subscriber out of later calls; events[0] is the first login
        // result even if more arrived.
        EventBus.getDefault().unregister(subscriber)
        return events[0]
    }

    fun isSignedIn() = !MXPreference.token.isNullOrEmpty()

    companion object {
        lateinit var cloud: StandInCloud

        @BeforeClass
        @JvmStatic
        fun startCloud() {
            cloud = StandInCloud()
            // start() returns the base URL that the app reads from this property.
            System.setProperty("belderix.baseUrl", cloud.start())
        }

        @AfterClass
        @JvmStatic
        fun stopCloud() = cloud.stop()
    }
}
