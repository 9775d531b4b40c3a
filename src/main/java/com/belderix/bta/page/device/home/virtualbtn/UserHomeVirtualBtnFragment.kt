/*
 * Shows the virtual buttons as a multiple-choice list and drives the presenter. It loads on
 * creation, loads again after a rename, and after a delete shows the presenter's btnList. shown
 * holds the rows in adapter order, so list positions map straight to buttons.
 */
package com.belderix.bta.page.device.home.virtualbtn

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import belderix.sdk.ilop.belderix_component.http.bean.VirtualBtnBean
import com.belderix.bta.BaseFragment
import com.belderix.bta.R

/**
 * The home tab's virtual-button tab: the current home's buttons. Tick rows and delete them, or
 * long-press one to rename it.
 */
class UserHomeVirtualBtnFragment : BaseFragment(), UserHomeVirtualBtnContract.View {
    private val presenter = UserHomeVirtualBtnPresenter(this)
    private var shown: List<VirtualBtnBean> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_virtual_btn, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.virtual_btn_list)
        // Returns true to consume the long-press, so it is not also taken as a click.
        list.setOnItemLongClickListener { _, _, i, _ -> rename(shown[i]); true }
        view.findViewById<View>(R.id.virtual_btn_delete).setOnClickListener {
            // Checked positions pick from shown, e.g. rows 0 and 2 ticked pass shown[0] and
            // shown[2]; with none ticked an empty list is passed.
            presenter.deleteVirtualBtn(shown.filterIndexed { i, _ -> list.isItemChecked(i) }.toMutableList())
        }
        presenter.getVirtualBtnList()
    }

    private fun rename(btn: VirtualBtnBean) {
        val name = EditText(requireContext()).apply { setText(btn.name) }
        AlertDialog.Builder(requireContext()).setTitle(R.string.virtual_btn_rename).setView(name)
            .setPositiveButton(android.R.string.ok) { _, _ -> presenter.rename(btn.copy(name = name.text.toString())) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun loadVirtualBtnList(list: List<VirtualBtnBean>) {
        shown = list
        // shown is updated even when the view is gone, so positions stay in step with the latest
        // data.
        val view = view?.findViewById<ListView>(R.id.virtual_btn_list) ?: return
        // Ticks are kept by position and would otherwise mark the new rows.
        view.clearChoices()
        view.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_multiple_choice, list.map { it.name })
    }

    /** The cloud has the new name: list again. */
    override fun renameSuccess() = presenter.getVirtualBtnList()

    /**
     * A copy of btnList, so later changes to it do not alter shown.
     */
    override fun delDeviceSuccess() = loadVirtualBtnList(ArrayList(presenter.btnList))
}
