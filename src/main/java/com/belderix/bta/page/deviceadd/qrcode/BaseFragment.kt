/*
 * TAG is the simple name of the runtime subclass, not "BaseFragment".
 */
package com.belderix.bta.page.deviceadd.qrcode

import androidx.fragment.app.Fragment

/** Base of the provisioning progress screens. */
open class BaseFragment : Fragment() {
    protected val TAG: String = javaClass.simpleName
}
