/*
 * All fields are mutable and stay null until the sender sets them.
 */
package com.belderix.bta.data.model

/** Tells the scene views that scenes changed (type "update"). */
class SceneEventMessage {
    var type: String? = null
    var message: String? = null
    var subType: String? = null
}
