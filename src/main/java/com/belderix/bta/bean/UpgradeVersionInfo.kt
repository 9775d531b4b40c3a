/*
 * Describes an app upgrade: its version, url, remark and a force value.
 */
package com.belderix.bta.bean

data class UpgradeVersionInfo(val version: String?,
                              val url: String?,
                              val remark: String?,
                              val force: Int)
