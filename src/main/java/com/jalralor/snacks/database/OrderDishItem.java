/*
 * Stores and parses one dish line of an order, both as a database row and as JSON.
 */
package com.jalralor.snacks.database;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

@SuppressWarnings("UnusedDeclaration")
public class OrderDishItem {

    /**
     * The dish id is the primary key, so each dish has at most one row.
     */
    @DatabaseField(id = true)
    public long dishId;

    /**
     * Gson reads this value from the JSON key "num".
     */
    @SerializedName("num")
    @DatabaseField
    public int count;

    @DatabaseField
    public String dishName;

    @DatabaseField
    public float unitPrice;

    public OrderDishItem() {
    }

    public OrderDishItem(long dishId, int count, String dishName, float price) {
        this.dishId = dishId;
        this.count = count;
        this.dishName = dishName;
        this.unitPrice = price;
    }
}
