/*
 * Data classes whose fields are all nullable with defaults, so a JSON parser can create them and
 * fill them field by field.
 */
package com.belderix.bta.page.scene.data

/** What a device can do in a scene (a property, service or event of its thing model). */
class ThingAbility {
    var identifier: String? = null
    var name: String? = null
}

/** A device's scene abilities together with its thing model. */
class ThingAbilityWithTsl {
    var thingAbilities: List<ThingAbility>? = null
}
