/*
 * Chooses one of three paths on each launch: an empty stored country code sends the user to the
 * country picker, a consent flag stored in the start preferences goes straight to next, and
 * otherwise the agreement dialog is shown. Agreeing stores the flag and moves on; declining ends
 * the process through BaseApplication.killProcess. next picks home or login by HttpHelper.isLogin
 * and always finishes this page.
 */
package com.belderix.bta.start

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper
import com.aliyun.iot.aep.component.router.Router
import com.belderix.bta.BaseActivity
import com.belderix.bta.aep.oa.page.OAMobileCountrySelectorActivity
import com.belderix.bta.base.BaseApplication
import com.belderix.bta.utils.CountryUtils
import com.belderix.bta.utils.GuideUtil

/**
 * The launcher: asks once for consent to the service agreement and privacy policy, then opens the
 * main screen when a session is stored, else the login page.
 */
class StartActivity : BaseActivity(), AgreeInf {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The dialog takes this page as its callback, also when the system re-creates it.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == ServiceProtocolDialog::class.java.name) ServiceProtocolDialog(this@StartActivity)
                else super.instantiate(classLoader, className)
        }
        // The factory is set before super.onCreate because saved fragments are restored inside
        // that call and must already be built through it.
        super.onCreate(savedInstanceState)
        if (CountryUtils.selectCountryCode(this).isEmpty()) {
            // The country picker comes back here (route /page/agreement) once a country is picked.
            startActivity(Intent(this, OAMobileCountrySelectorActivity::class.java).putExtra("entrance", OAMobileCountrySelectorActivity.ENTRANCE_START))
            finish()
        } else if (getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)) {
            next()
        } else if (savedInstanceState == null) {
            ServiceProtocolDialog(this).show(supportFragmentManager, "agreement")
        }
    }

    override fun agreeClickListener() {
        // apply writes in the background, but the flag is in memory at once, so next can run right
        // after.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply()
        next()
    }

    override fun disAgreeClickListener() {
        BaseApplication.killProcess()
    }

    private fun next() {
        if (HttpHelper.isLogin()) GuideUtil.routerToHomeFinnally(this)
        else Router.getInstance().toUrl(this, BaseApplication.LOGIN_URL)
        finish()
    }

    companion object {
        const val PREFS = "start"
        const val KEY_AGREED = "agreed"
    }
}
