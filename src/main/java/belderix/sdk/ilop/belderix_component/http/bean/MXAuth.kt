package belderix.sdk.ilop.belderix_component.http.bean

/**
 * Session of the own server: token for the Authorization header, identity id of the IoT account.
 */
data class MXAuth(var token: String? = null,
                  var identityid: String? = null)
