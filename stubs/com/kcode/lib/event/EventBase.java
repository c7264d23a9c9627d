/*
 * Stand-in for the private base library com.kcode.lib (not served by any registry):
 * the event posted on the app's event bus.
 */
package com.kcode.lib.event;

/** An event: a code saying what happened, and optional data. */
public class EventBase<T> {

    private final int code;
    private final T data;

    public EventBase(int code) {
        this(code, null);
    }

    public EventBase(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
