/*
 * Immutable message: the type code is fixed when the event is built and is only read after that.
 */
package com.drasatro.moji.model;

/**
 * EventBus message carrying only a type code: 1 refresh the list, 2 reload, 10 login, 15 diary
 * deleted, 404 account gone, 500 theme changed, 1000 refresh messages.
 */
public class Event {
    private final int type;

    public Event(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
