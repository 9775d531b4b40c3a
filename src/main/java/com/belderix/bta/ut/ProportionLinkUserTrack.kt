/*
 * Collects a pk and an entrance type through Builder and, on sendUT, writes both as one info line
 * to the Android log under the "UserTrack" tag.
 */
package com.belderix.bta.ut

import android.util.Log

/** User track of a provisioning start: the product and where it started from, written to the log. */
class ProportionLinkUserTrack private constructor(private val pk: String?, private val entranceType: String?) {

    fun sendUT() {
        Log.i("UserTrack", "provision pk=$pk entrance=$entranceType")
    }

    class Builder {
        private var pk: String? = null
        private var entranceType: String? = null

        fun pk(pk: String?) = apply { this.pk = pk }

        fun entranceType(entranceType: String) = apply { this.entranceType = entranceType }

        /**
         * A value that was never set stays null and is printed as "null" in the log line.
         */
        fun build() = ProportionLinkUserTrack(pk, entranceType)
    }
}
