/*
 * Drives the page from ChoiceVirtualViewModel's LiveData: onCreate wires the observers, then
 * findIlopGateway starts the chain. When the gateway arrives, its name is shown and, if it has an
 * iotId, its abilities and virtual buttons are requested; each list then fills a plain ListView.
 * Tapping a button returns RESULT_OK with the gateway's iotId and the button's vid, virtual_id and
 * name.
 */
package com.belderix.bta.page.scene.action.virtual

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.belderix.bta.BaseActivity
import com.belderix.bta.R
import com.belderix.bta.utils.view.nav.MxUINavigationBar

/**
 * A virtual button as a scene action: the account's gateway with what it can do, and the current
 * home's virtual buttons. Without a gateway the page says so.
 */
class ChoiceVirtualActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_virtual)
        initAppBar()
        findViewById<MxUINavigationBar>(R.id.navigation_bar).apply {
            setTitle(getString(R.string.choice_virtual_title))
            setNavigationBackAction { finish() }
        }
        val vm = ViewModelProvider(this).get(ChoiceVirtualViewModel::class.java)
        vm.ilopGetawayData.observe(this, Observer { gateway ->
            findViewById<TextView>(R.id.choice_virtual_gateway).text =
                gateway?.run { nickName ?: productName ?: deviceName } ?: getString(R.string.choice_virtual_no_gateway)
            // Hiding the content keeps the lists out of view whenever there is no gateway.
            findViewById<View>(R.id.choice_virtual_content).visibility = if (gateway == null) View.GONE else View.VISIBLE
            // Both follow-up requests need the gateway's iotId, so without one nothing more is
            // fetched.
            gateway?.iotId?.let {
                vm.getThingAbility(it)
                vm.findVirtualList()
            }
        })
        vm.deviceThingAbilityList.observe(this, Observer { abilities -> show(R.id.choice_virtual_abilities, abilities?.map { it.name }) })
        vm.virtualButtonList.observe(this, Observer { buttons -> show(R.id.choice_virtual_buttons, buttons?.map { it.name }) })
        findViewById<ListView>(R.id.choice_virtual_buttons).setOnItemClickListener { _, _, position, _ ->
            val button = vm.virtualButtonList.value!![position]
            setResult(RESULT_OK, Intent().putExtra("iotId", vm.ilopGetawayData.value?.iotId).putExtra("vid", button.vid)
                .putExtra("virtual_id", button.virtual_id).putExtra("name", button.name))
            finish()
        }
        vm.findIlopGateway()
    }

    private fun show(id: Int, rows: List<String?>?) {
        findViewById<ListView>(id).adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows ?: emptyList())
    }
}
