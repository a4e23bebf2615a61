package com.lz.base.eventbus;

/**
 * Event posted on the default EventBus; the type tells what happened.
 */
public class SystemEvent {

    private final int type;

    public SystemEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
