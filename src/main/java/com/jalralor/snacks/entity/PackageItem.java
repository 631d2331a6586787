/*
 * Carries one dish entry of a package with its item id and quantity.
 */
package com.jalralor.snacks.entity;

import java.io.Serializable;

public class PackageItem implements Serializable {

	public int packId;
	public String dishName;
	public int itemId;
	public int quantity;

}
