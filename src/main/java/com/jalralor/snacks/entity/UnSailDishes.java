/*
 * Groups unavailable dishes into five lists, any of which may be null, counts them and merges four
 * of them into one list.
 */
package com.jalralor.snacks.entity;

import java.util.ArrayList;
import java.util.List;

public class UnSailDishes {

	public List<DishInfo> soldOut;
	public List<DishInfo> removeOff;
	public List<DishInfo> comingSoon;
	public List<DishInfo> limitRemoveDish;
	public List<DishInfo> limitDish;

	/**
	 * Treats each null list as empty, so all five null give 0, and two soldOut plus one limitDish
	 * give 3.
	 */
	public int getCount() {
		int removeoffCount = removeOff != null ? removeOff.size() : 0;
		int soldOutCount = soldOut != null ? soldOut.size() : 0;
		int comingSoonCount = comingSoon != null ? comingSoon.size() : 0;
		int limitRemoveCount = limitRemoveDish != null ? limitRemoveDish.size()
				: 0;
		int limitDishCount = limitDish != null ? limitDish.size() : 0;

		return removeoffCount + soldOutCount + comingSoonCount + limitRemoveCount+limitDishCount;
	}

	/**
	 * Builds a fresh list in the order removeOff, soldOut, comingSoon, limitRemoveDish; limitDish
	 * is left out here and read through getLimit instead.
	 */
	public List<DishInfo> getAll() {
		List<DishInfo> l = new ArrayList<DishInfo>();
		if (removeOff != null) {
			l.addAll(removeOff);
		}
		if (soldOut != null) {
			l.addAll(soldOut);
		}
		if (comingSoon != null) {
			l.addAll(comingSoon);
		}
		if (limitRemoveDish != null) {
			l.addAll(limitRemoveDish);
		}

		return l;
	}
	/**
	 * Returns the field itself, which may be null.
	 */
	public List<DishInfo> getLimit() {
		return limitDish;
	}
}
