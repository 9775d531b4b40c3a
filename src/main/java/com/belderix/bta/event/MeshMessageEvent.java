/*
 * An immutable pair of a mesh device uuid and its message JSON. Both fields are fixed in the
 * constructor and may be null.
 */
package com.belderix.bta.event;

/**
 * The last status message of a mesh device, as JSON.
 */
public class MeshMessageEvent {
    private final String uuid;
    private final String json;

    public MeshMessageEvent(String uuid, String json) {
        this.uuid = uuid;
        this.json = json;
    }

    public String getUuid() {
        return uuid;
    }

    public String getJson() {
        return json;
    }
}
