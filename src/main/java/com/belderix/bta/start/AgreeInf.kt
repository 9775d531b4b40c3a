/*
 * Callbacks for the consent dialog's two buttons; StartActivity implements both.
 */
package com.belderix.bta.start

interface AgreeInf {
    fun agreeClickListener()

    fun disAgreeClickListener()
}
