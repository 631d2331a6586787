/*
 * Carries a new order state and an optional ifComment flag, which is false unless the two-argument
 * constructor or the setter sets it.
 */
package com.jalralor.snacks.event;

public class OrderStateChageEvent {

    private int state;

    public OrderStateChageEvent(int state) {
        this.state = state;
    }

    public OrderStateChageEvent(int state, boolean ifComment) {
        this.state = state;
        this.ifComment = ifComment;
    }

    public int getState() {
        return state;
    }

    private boolean ifComment;

    /**
     * Lets a caller add the flag after building the event with the one-argument constructor.
     */
    public void setIfComment(boolean ifComment) {
        this.ifComment = ifComment;
    }

    public boolean isIfComment() {
        return ifComment;
    }
}
