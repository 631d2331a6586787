/*
 * Carries the id of the drawer item that was selected.
 */
package com.jalralor.snacks.event;

public class OnDrawerSelectEvent {
    public int selectItemId;

    public OnDrawerSelectEvent(int selectItemId) {
        this.selectItemId = selectItemId;
    }
}
