/*
 * Static helpers that add extra shadow room only when compat padding is on, by adding (1 - cos
 * 45°) times the offset.
 */
package graphics.shadow;

import h.f_2;

public class ShadowMath extends f_2 {
    static final double COS_45 = Math.cos(Math.toRadians(45.0d));

    public static float offsetWithCompat(float originalValue, float offset, boolean useCompat) {
        if (!useCompat) {
            return originalValue;
        }
        // 1 - cos 45° is about 0.2929, so value 10 with offset 8 gives about 12.34.
        return (float) (originalValue + (1.0d - COS_45) * offset);
    }

    /**
     * The 1.5 scale is applied even when compat is off, e.g. 4 becomes 6 before any offset is
     * added.
     */
    public static float scaledOffsetWithCompat(float originalScale, float offset, boolean useCompat) {
        originalScale *= 1.5f;
        if (!useCompat) {
            return originalScale;
        }
        return (float) (originalScale + (1.0d - COS_45) * offset);
    }

    protected ShadowMath() {
        super(null);
    }
}
