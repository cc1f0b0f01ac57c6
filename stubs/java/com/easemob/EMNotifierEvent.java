// Stand-in for the EaseMob chat SDK's chat event (new message, read ack...).
package com.easemob;

public class EMNotifierEvent {
    public enum Event {
        EventNewMessage, EventOfflineMessage, EventConversationListChanged, EventDeliveryAck, EventReadAck
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
