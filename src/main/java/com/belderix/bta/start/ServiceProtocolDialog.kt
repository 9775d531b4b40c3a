/*
 * Shows a non-cancelable agreement dialog with agree and disagree buttons and a text in which two
 * phrases become coloured, clickable links. onStart sizes the window, onViewCreated binds the
 * three views and calls initAgreement, which wires the buttons and builds the text with
 * getSpannable. Both choices are reported to the AgreeInf given to the constructor. Only agreeing
 * dismisses the dialog. Each link opens the same router page, differing only in its title and
 * INTENT_URL_TYPE value.
 */
package com.belderix.bta.start

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.aliyun.iot.aep.component.router.Router
import com.belderix.bta.R
import com.belderix.bta.page.message.utils.ResourceUtil

class ServiceProtocolDialog(private val agreeInf: AgreeInf) : DialogFragment() {
    private lateinit var tvDisAgree: TextView
    private lateinit var tvAgree: TextView
    private lateinit var tvContent: TextView


    /**
     * The window is configured in onStart because the dialog window exists by then; it spans the
     * full width and wraps its height.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.run {
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // A transparent background means only what the inflated layout draws is visible, not
            // the default dialog frame.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.CENTER)
        }
        // Both flags block closing by an outside touch or the back key, so the user has to press
        // one of the two buttons.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_agree_protol_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These lateinit fields are assigned here, so any access before onViewCreated throws.
        tvDisAgree = view.findViewById(R.id.tv_start_exit)
        tvAgree = view.findViewById(R.id.tv_start_agreement)
        tvContent = view.findViewById(R.id.tv_start_content)
        initAgreement()
    }


    private fun initAgreement() {

        // Disagree does not dismiss; closing or leaving is up to the callback.
        tvDisAgree.setOnClickListener {
           agreeInf.disAgreeClickListener()
        }
        tvAgree.setOnClickListener {
            // The callback runs before dismiss, while the fragment is still attached.
            agreeInf.agreeClickListener()
            dismiss()
        }
        tvContent.text = getSpannable(R.string.ilop_privacy_policy_china, R.color.mx_blue)
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight removes the tap highlight on links; this step is skipped when
        // the fragment has no context.
        context?.let { tvContent.highlightColor = ContextCompat.getColor(it, android.R.color.transparent)}
    }


    /**
     * 显示隐私协议
     */
    private fun getSpannable(valueId: Int, colorId: Int? = null): SpannableStringBuilder {
        // The two link phrases are located inside the full string by substring search, so every
        // translation of valueId must contain both phrase strings exactly.
        val spannable = SpannableStringBuilder()
        spannable.append(getString(valueId))
        val serviceProtocolSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val argument = Bundle()
                argument.putString(
                    "title",
                    getString(R.string.mine_about_service_protocol)
                )
                // The two spans differ only in their title and this INTENT_URL_TYPE value, which
                // is how the opened page tells the documents apart.
                argument.putInt("INTENT_URL_TYPE", 0X02)
                Router.getInstance().toUrl(context, "https://com.belderix.bta/page/me/about/protocol", argument)
            }
        }
        val serviceProtocol = getString(R.string.agreement_service_protocol)
        // indexOf finds only the first occurrence: if the phrase appears twice, only the first
        // becomes a link. For a phrase of 6 characters starting at index 10, the span covers 10 to
        // 16.
        val serviceProtocolStart = spannable.indexOf(serviceProtocol)
        spannable.setSpan(serviceProtocolSpan, serviceProtocolStart, serviceProtocolStart + serviceProtocol.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val privacyPolicySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {

                val argument = Bundle()
                argument.putString(
                    "title",
                    getString(R.string.mine_about_privacy_policy)
                )
                argument.putInt("INTENT_URL_TYPE", 0X01)
                Router.getInstance().toUrl(context, "https://com.belderix.bta/page/me/about/protocol", argument)
            }
        }
        val privacyPolicy = getString(R.string.agreement_privacy_policy)
        val privacyPolicyStart = spannable.indexOf(privacyPolicy)
        spannable.setSpan(privacyPolicySpan, privacyPolicyStart, privacyPolicyStart + privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // The colour spans cover exactly the same ranges as the click spans. A null colorId falls
        // back to R.color.blue, although initAgreement passes R.color.mx_blue.
        spannable.setSpan(
            ForegroundColorSpan(ResourceUtil.getColor(colorId ?: R.color.blue)),
            serviceProtocolStart,
            serviceProtocolStart + serviceProtocol.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(ResourceUtil.getColor(colorId ?: R.color.blue)),
            privacyPolicyStart,
            privacyPolicyStart + privacyPolicy.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return spannable
    }

}
