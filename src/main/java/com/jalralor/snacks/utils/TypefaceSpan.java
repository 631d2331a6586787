/*
 * Text span that draws in the asset font named by TYPE_FACE and can shift the baseline down. Each
 * new span takes the typeface from a static LruCache, loading it from assets only on a miss.
 */
package com.jalralor.snacks.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.jalralor.skel.app.App;

public class TypefaceSpan extends MetricAffectingSpan {

  /**
   * Holds up to 12 typefaces keyed by asset name, shared by all spans, so the font file is
   * normally read once per process.
   */
  private static LruCache<String, Typeface> sTypefaceCache =
          new LruCache<String, Typeface>(12);
  private Typeface mTypeface;
  /**
   * Public and mutable; a different name set before constructing a span loads that asset and
   * caches it under its own key.
   */
  public static String TYPE_FACE = "snacks.ttf";

  boolean mChangeBaseLine;

  public TypefaceSpan(boolean changeBaseLine) {
    mChangeBaseLine = changeBaseLine;

    mTypeface = sTypefaceCache.get(TYPE_FACE);
    if (mTypeface == null) {
      // Needs App.get() to return a live application, and the asset must exist under this name.
      mTypeface = Typeface.createFromAsset(
              App.get().getApplicationContext().getAssets(), TYPE_FACE);
      sTypefaceCache.put(TYPE_FACE, mTypeface);
    }
  }

  @Override
  public void updateMeasureState(TextPaint tp) {
    tp.setTypeface(mTypeface);
    if(mChangeBaseLine) {
      // descent() is positive, so this shifts the baseline down by three descents, e.g. a descent
      // of 4 px gives 12 px; it is repeated in updateDrawState so measuring and drawing agree.
      tp.baselineShift += (tp.descent() * 3);
    }
    // ORs in subpixel positioning while keeping the paint's other flags.
    tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
  }

  @Override
  public void updateDrawState(TextPaint tp) {
    tp.setTypeface(mTypeface);
    if(mChangeBaseLine) {
      tp.baselineShift += (tp.descent() * 3);
    }
    tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
  }

}
