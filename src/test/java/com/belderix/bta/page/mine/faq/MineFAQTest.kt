/*
 * Checks the FAQ flow: the product list built from the signed-in account's devices, the detail
 * page for one product or one fixed kind, and the protocol web page that an entry opens. Each page
 * is built from the intent the previous page started, taken from the Robolectric shadow, so the
 * extras and route paths passed between pages are what get tested. Rows are read through the
 * shared rows() layout helper.
 */
package com.belderix.bta.page.mine.faq

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.belderix.bta.CloudTest
import com.belderix.bta.page.mine.R
import com.belderix.bta.page.mine.about.MineProtocolActivity
import com.belderix.bta.page.mine.rows
import com.belderix.bta.page.mine.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.Device

@RunWith(RobolectricTestRunner::class)
class MineFAQTest : CloudTest() {

    private fun titles(list: RecyclerView) = list.rows().map { it.text(R.id.tvItemTitle) }

    /**
     * Builds a detail page from a started intent and returns it together with its question list.
     */
    private fun detail(intent: Intent): Pair<MineFAQDetailActivity, RecyclerView> {
        val page = Robolectric.buildActivity(MineFAQDetailActivity::class.java, intent).setup().get()
        return page to page.findViewById(R.id.recycler_view)
    }

    @Test
    fun faqListsEachBoundProductOnceAndTheFixedKindsAndOpensATitleInTheWebPage() {
        signIn()
        // A second light of an existing product, so the list must still show that product once.
        cloud.devices.add(Device("iot3009", "pkLight01", "light-02", owner = "u1001", homeId = "h2001"))
        val intent = Router.intentFor(AApplication.getInstance(), "https://com.belderix.bta/page/me/faq", null)
        val faq = Robolectric.buildActivity(MineFAQActivity::class.java, intent).setup().get()
        val devices = faq.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { devices.adapter!!.itemCount > 0 }
        assertEquals(View.VISIBLE, faq.findViewById<View>(R.id.mine_device_faq).visibility)
        // One title per bound product: the added light does not add a row.
        assertEquals(listOf("Mesh light", "Mesh socket"), titles(devices))

        devices.rows()[0].performClick()
        val (page, list) = detail(shadowOf(faq).nextStartedActivity)
        // The tapped product hands its product key to the detail page in this extra.
        assertEquals("pkLight01", page.intent.getStringExtra("MINE_INTENT_HELP_PK"))
        idleUntil { list.adapter!!.itemCount > 0 }
        assertEquals(listOf("How do I pair the light?"), titles(list))

        list.rows()[0].performClick()
        val web = shadowOf(page).nextStartedActivity
        assertEquals("/page/me/about/protocol", web.data!!.path)
        // A question opens the protocol route, with the issue detail title in its extras.
        assertEquals(page.getString(R.string.page_me_issue_detail), web.getStringExtra("title"))
        val protocol = Robolectric.buildActivity(MineProtocolActivity::class.java, web).setup().get()
        // The web page loads the url that the question's row carries.
        assertEquals("https://help.example.com/faq/light-pairing.html",
            shadowOf(protocol.findViewById<WebView>(com.belderix.bta.R.id.protocol_web)).lastLoadedUrl)

        // The fixed kind 3 entry opens a detail page titled as gateway issues, with its own
        // questions.
        faq.findViewById<View>(R.id.mine_faq_type_3).performClick()
        val (gateway, gatewayList) = detail(shadowOf(faq).nextStartedActivity)
        assertEquals(gateway.getString(R.string.page_me_gateway_issue), gateway.findViewById<View>(R.id.navigation_bar).text(com.belderix.bta.R.id.ui_nav_bar_title))
        idleUntil { gatewayList.adapter!!.itemCount > 0 }
        assertEquals(listOf("How do I add a gateway?"), titles(gatewayList))
    }

    @Test
    fun protocolPageWithoutUrlLoadsTheDocumentOfItsType() {
        signIn()
        // Without a url extra, INTENT_URL_TYPE 2 alone selects the document to load.
        val intent = Router.intentFor(AApplication.getInstance(), "/page/me/about/protocol", null)!!.putExtra("INTENT_URL_TYPE", 2)
        val page = Robolectric.buildActivity(MineProtocolActivity::class.java, intent).setup().get()
        val web = shadowOf(page.findViewById<WebView>(com.belderix.bta.R.id.protocol_web))
        // The url may be loaded after setup returns, so the test waits for it.
        idleUntil { web.lastLoadedUrl != null }
        assertEquals("https://help.example.com/doc/agreement.html", web.lastLoadedUrl)
    }
}
