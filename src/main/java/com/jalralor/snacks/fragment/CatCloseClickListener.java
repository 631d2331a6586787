/*
 * Click listener that disables the clicked view, so later taps are ignored, then starts the
 * fragment's head, hand and tail close animations.
 */
package com.jalralor.snacks.fragment;

import android.view.View;

class CatCloseClickListener implements View.OnClickListener {

    final DeliveryMenuFragment fragment;

    CatCloseClickListener(DeliveryMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        view.setEnabled(false);
        fragment.headAnimClose();
        fragment.handAnimClose();
        fragment.tailAnimClose();

    }
}
