/*
 * Hex-encodes bytes as two upper-case digits each. Masking with 0xff turns byte -1 into FF rather
 * than a sign-extended value, so {0x0A, -1} gives 0AFF.
 */
package belderix.sdk.ilop.belderix_component.utils

object SignUtil {
    fun toHexString(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            sb.append(String.format("%02X", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
