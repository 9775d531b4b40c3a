/*
 * Checks OAMobileCountrySelectorActivity from three entrances: the first start through
 * StartActivity, the login page's dial-code button, and the region entrance that leads to
 * registration. rows reads the CountrySort items straight from the list adapter. pick taps a row
 * and answers the confirmation dialog the tap raises, so every selection passes through that
 * dialog. The list is expected to lead with two fixed rows, followed by the countries in marker
 * order.
 */
package com.belderix.bta.aep.oa.page

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.aliyun.iot.aep.sdk.IoTSmart
import com.aliyun.iot.aep.sdk.login.oa.ui.R
import com.belderix.bta.aep.oa.page.data.CountrySort
import com.belderix.bta.start.StartActivity
import com.belderix.bta.utils.CountryUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class OAMobileCountrySelectorActivityTest : PageTest() {

    private fun rows(picker: Activity): List<CountrySort> {
        val list = picker.findViewById<ListView>(R.id.country_list)
        // Reads every adapter item, including rows not laid out on screen, and expects each to be
        // a CountrySort.
        return (0 until list.adapter.count).map { list.adapter.getItem(it) as CountrySort }
    }

    /** Taps the row and answers the confirmation. */
    private fun pick(picker: Activity, row: Int, confirm: Boolean = true) {
        val list = picker.findViewById<ListView>(R.id.country_list)
        shadowOf(list).performItemClick(row)
        // The latest dialog is the confirmation opened by this tap; the idle lets the work the
        // answer posts finish before the caller checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(if (confirm) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstStartPicksACountryThenShowsTheAgreement() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val picker = next(start, OAMobileCountrySelectorActivity::class.java)
        val rows = rows(picker)
        // The first two rows are fixed; only the rest are expected in sortLetters order.
        assertEquals(listOf("JPN", "KOR"), rows.take(2).map { it.englishName })
        val letters = rows.drop(2).map { it.sortLetters }
        assertEquals(letters.sorted(), letters)
        val row = rows.indexOfFirst { it.englishName == "DEU" }

        // Cancelling keeps the picker open and stores no code.
        pick(picker, row, confirm = false)
        assertFalse(picker.isFinishing)
        // An empty string means no dial code has been stored yet.
        assertEquals("", CountryUtils.selectCountryCode(picker))
        pick(picker, row)
        assertEquals("49", CountryUtils.selectCountryCode(picker))
        // Confirming stores the dial code, sets the IoTSmart country and records the site in the
        // ilop_sp preferences before routing to the agreement page.
        assertEquals("DE", IoTSmart.getCountry())
        assertEquals("germany", picker.getSharedPreferences("ilop_sp", 0).getString("siteSelected", null))
        assertEquals("/page/agreement", shadowOf(picker).nextStartedActivity.data!!.path)
        assertTrue(picker.isFinishing)
    }

    @Test
    fun loginAndRegionEntrancesTakeThePickedCode() {
        val login = loginPage()
        click(login, R.id.ivAccount)
        val picker = next(login, OAMobileCountrySelectorActivity::class.java)
        pick(picker, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The picker's result intent is handed to the login page directly, as the platform would
        // on return.
        login.onActivityResult(1000, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals("+81", login.findViewById<TextView>(R.id.ivAccount).text.toString())
        consent(login)
        type(login, R.id.login_id_edt, "13800000000")
        type(login, R.id.password, "abc123")
        click(login, R.id.next)
        assertHome(login)
        // The picked code travels in the login body as area, without the plus sign the label
        // shows.
        assertEquals("81", cloud.requests.first { it.path == "/app/v1/auth/login" }.str("area"))

        // With entrance=region the picker opens OARegisterActivity instead of only returning a
        // result.
        val region = open(OAMobileCountrySelectorActivity::class.java, Intent().putExtra("entrance", "region"))
        pick(region, 1)
        val register = next(region, OARegisterActivity::class.java)
        assertEquals("+82", register.findViewById<TextView>(R.id.ivAccount).text.toString())
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    fun rowsWithTheSameMarkerKeepTheirOrder() {
        val picker = open(OAMobileCountrySelectorActivity::class.java)
        assertEquals(CountryUtils.GetCountryBeanList(picker).map { it.iso_code }, rows(picker).drop(2).map { it.englishName })
    }
}
