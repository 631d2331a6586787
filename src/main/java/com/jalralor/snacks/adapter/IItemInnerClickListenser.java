/*
 * Callback for clicks inside an item, reporting an index and an id.
 */
package com.jalralor.snacks.adapter;

public interface IItemInnerClickListenser {
	public void onClick(int clickIndex, int clickId);
}
