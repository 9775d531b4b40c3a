/*
 * Holds an access key id and secret with a security token.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class Credentials(val AccessKeySecret: String,
                       val AccessKeyId: String,
                       val SecurityToken: String)
