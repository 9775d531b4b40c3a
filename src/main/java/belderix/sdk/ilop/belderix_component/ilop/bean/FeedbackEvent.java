/*
 * Posted on EventBus by AddFeedbackObserver and AddFeedbackReplyObserver; massage holds the
 * server's message, which may be null.
 */
package belderix.sdk.ilop.belderix_component.ilop.bean;

/**
 * Outcome of sending a feedback (feedbackType 0) or a reply to one (feedbackType 1).
 */
public class FeedbackEvent {
    public int feedbackType;
    public boolean success;
    public String massage;

    public FeedbackEvent(int feedbackType, boolean success, String massage) {
        this.feedbackType = feedbackType;
        this.success = success;
        this.massage = massage;
    }
}
