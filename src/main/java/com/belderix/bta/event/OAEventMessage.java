/*
 * Public fields set by the poster; BaseApplication reacts only to the two logout types.
 */
package com.belderix.bta.event;

/**
 * Account event posted on EventBus: FISH_LOGIN_ACT, FISH_LOGIN_THIRD_REGISTER, FISH_LOGOUT_ACCOUNT,
 * FISH_LOGOUT_OTHER, FISH_EMAIL_ACT.
 */
public class OAEventMessage {
    public String type;
    public boolean success;
    public String message;
    public int code;
}
