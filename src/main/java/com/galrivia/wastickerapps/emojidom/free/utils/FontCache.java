/*
 * Loads typefaces from the app's assets at fonts/<assetName>.ttf and keeps one instance per font
 * for the life of the process, keyed by the enum's asset name.
 */
package com.galrivia.wastickerapps.emojidom.free.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;
import java.util.Locale;

public class FontCache {

  public enum FontName {
    APPLEBERRY("appleberry_with_cyrillic"),
    ROBOTO_BLACK("roboto_black"),
    ROBOTO_BOLD_CONDENSED("roboto_bold_condensed"),
    ROBOTO_REGULAR("roboto_regular"),
    ROBOTO_CONDENSED("roboto_condensed"),
    ROBOTO_MEDIUM("roboto_medium");

    public String assetName;

    FontName(String assetName) {
      this.assetName = assetName;
    }
  }

  private static final Hashtable<String, Typeface> cache = new Hashtable<>();

  public static Typeface getTypeface(Context context, FontName fontName) {
    String font = fontName.assetName;
    // The lock covers the check, the creation and the put, so concurrent first requests for the
    // same font create it only once.
    synchronized (cache) {
      if (!cache.containsKey(font)) {
        Typeface t =
            Typeface.createFromAsset(
                context.getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s.ttf", font));
        cache.put(font, t);
      }
      return cache.get(font);
    }
  }

  public static Typeface getRobotoBlackTypeface(Context context) {
    return getTypeface(context, FontName.ROBOTO_BLACK);
  }
}
