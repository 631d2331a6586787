/*
 * Holds one dish line of an order, stored through ORMLite with dishId as the table id and read
 * from JSON where the count arrives under the key num.
 */
package com.jalralor.snacks.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class OrderDishItem implements Serializable {

	@DatabaseField(id = true)
	public long dishId;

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

	/**
	 * Two items count as equal when their dishIds match, whatever their count, name or price.
	 */
	@Override
	public boolean equals(Object o) {
		OrderDishItem dishItem = (OrderDishItem) o;
		return dishItem.dishId == this.dishId;
	}

}
