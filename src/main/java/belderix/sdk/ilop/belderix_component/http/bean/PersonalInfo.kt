/*
 * Holds a user's profile as decoded from a response. Every field is declared non-null, and gender
 * and age are kept as plain integers.
 */
package belderix.sdk.ilop.belderix_component.http.bean

data class PersonalInfo(val openid: String,
                        val phone: String,
                        val avatar: String,
                        val nickname: String,
                        val email: String,
                        val gender: Int,
                        val age: Int,
                        val country: String,
                        val province: String,
                        val city: String,
                        val address: String)
