/*
 * Immutable event that carries one integer type code, read through getType.
 */
package com.lz.base.eventbus;

public class SystemEvent {

    private final int type;

    public SystemEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
