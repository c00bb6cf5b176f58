/*
 * Lets shadow code read a card's corner radius and compat-padding setting, and set its background
 * and padding.
 */
package graphics.shadow;

import android.graphics.drawable.Drawable;

public interface CardDelegate {
    float getRadius();

    boolean getUseCompatPadding();

    void setBackgroundDrawable(Drawable drawable);

    void setPadding(int left, int top, int right, int bottom);
}
