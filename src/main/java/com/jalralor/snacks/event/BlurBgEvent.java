/*
 * Carries a Bitmap reference, stored as passed, for a blurred background.
 */
package com.jalralor.snacks.event;

import android.graphics.Bitmap;

public class BlurBgEvent {
    public Bitmap bitmap;

    public BlurBgEvent(Bitmap b) {
        this.bitmap = b;
    }
}
