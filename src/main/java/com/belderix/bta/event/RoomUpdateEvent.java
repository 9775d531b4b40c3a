/*
 * A mutable event with setters, whose only type is ROOM_UPDATE. roomId and roomName start empty
 * and the device list starts as an empty ArrayList, so readers get no null unless a setter passes
 * one. type and homeId stay null until set.
 */
package com.belderix.bta.event;

import java.util.ArrayList;
import java.util.List;

/**
 * A room's devices changed (a device was unbound, shared or left).
 */
public class RoomUpdateEvent {
    public enum TYPE { ROOM_UPDATE }

    private TYPE type;
    private String homeId;
    private String roomId = "";
    private String roomName = "";
    private List<String> deviceIotIdList = new ArrayList<>();

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public List<String> getDeviceIotIdList() {
        return deviceIotIdList;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through this event.
     */
    public void setDeviceIotIdList(List<String> deviceIotIdList) {
        this.deviceIotIdList = deviceIotIdList;
    }
}
