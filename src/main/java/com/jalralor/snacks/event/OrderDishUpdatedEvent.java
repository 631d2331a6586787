/*
 * Reports a dish and its new count; the no-argument constructor leaves the dish id and count at 0,
 * and only the getters expose them.
 */
package com.jalralor.snacks.event;

public class OrderDishUpdatedEvent extends BaseEvent {

    public float getUnitPrice() {
        return unitPrice;
    }

    private float unitPrice;

    private long mDishId;

    private int mCount;

    public OrderDishUpdatedEvent(long dishId, int count) {
        this.mDishId = dishId;
        this.mCount = count;
    }

    public OrderDishUpdatedEvent() {

    }

    public long getDishId() {
        return mDishId;
    }

    public int getCount() {
        return mCount;
    }

}
