/*
 * Subclasses implement the three operations; view.get() returns null once the view is collected.
 */
package com.belderix.bta.page.device.home.device

import java.lang.ref.WeakReference

/** Base of the presenters of a home's device lists; holds its view weakly. */
abstract class AbsDevicePresenter<V>(view: V) {
    val view = WeakReference(view)

    abstract fun doLoadMore()

    abstract fun loadMesh()

    abstract fun updataCach()
}
