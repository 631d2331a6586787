/*
 * Receives dish-row taps with the row position, its dish and the tapped view's id.
 */
package com.jalralor.snacks.adapter;

import com.jalralor.snacks.entity.DishInfo;

public interface ListItemClickHelper {
    public void onClick(int position, DishInfo dish, int id);
}
