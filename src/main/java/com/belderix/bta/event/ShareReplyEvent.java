/*
 * Carries one tap on a share notice as an immutable value: the constructor sets the three public
 * final fields once, and receivers read them directly.
 */
package com.belderix.bta.event;

/**
 * A share notice's accept or decline button was tapped, in the list of tab channelId.
 */
public class ShareReplyEvent {
    public final int channelId;
    public final String recordId;
    public final boolean agree;

    public ShareReplyEvent(int channelId, String recordId, boolean agree) {
        this.channelId = channelId;
        this.recordId = recordId;
        this.agree = agree;
    }
}
