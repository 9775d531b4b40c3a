/*
 * Puts text on the system clipboard as an unlabelled plain-text clip, replacing whatever clip was
 * there.
 */
package belderix.sdk.ilop.belderix_component.utils

import android.content.ClipData
import android.content.Context

object ClipboardManager {
    fun setTextToClip(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
