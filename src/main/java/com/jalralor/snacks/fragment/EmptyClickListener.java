/*
 * Click listener that does nothing; setting it makes a view clickable so its taps are consumed.
 */
package com.jalralor.snacks.fragment;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {

    final DeliveryMenuFragment fragment;

    EmptyClickListener(DeliveryMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
    }
}
