package com.belderix.bta.event;

/**
 * The devices shared with the user changed.
 */
public class SharedDeviceRefreshEvent {
}
