/*
 * Carries an int type code saying which message count changed.
 */
package com.jalralor.snacks.event;

public class MessageNumberUpdateEvent {

    public int type;

    public MessageNumberUpdateEvent(int type) {
        this.type = type;
    }
}
