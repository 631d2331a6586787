/*
 * Animation listener that makes its view visible when the animation starts. Once the animation
 * ends, it starts the fragment's head, hand and tail open animations together, so the cat parts
 * appear after the view's own animation.
 */
package com.jalralor.snacks.fragment;

import android.view.View;
import android.view.animation.Animation;

class CatOpenAnimationListener implements Animation.AnimationListener {

    final DeliveryMenuFragment fragment;
    final View view;

    CatOpenAnimationListener(DeliveryMenuFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.headAnimOpen();
        fragment.handAnimOpen();
        fragment.tailAnimOpen();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
