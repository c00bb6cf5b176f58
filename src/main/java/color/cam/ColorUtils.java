package color.cam;

import color.Argb;

/**
 * sRGB and CIE L* helpers for ColorAppearance. Linear components, X, Y and Z are on a 0 to 100
 * scale (Y of white = 100).
 */
final class ColorUtils {
    /** Linear sRGB to CIE XYZ (D65), from the sRGB primaries. */
    private static final float[][] LINEAR_SRGB_TO_CIE_XYZ = {
            {0.4123908F, 0.3575843F, 0.1804808F},
            {0.2126390F, 0.7151687F, 0.0721923F},
            {0.0193308F, 0.1191948F, 0.9505322F}};

    /** CIE XYZ to the CAM16 cone space (M16 of CAT16, Li et al. 2017). */
    static final float[][] XYZ_TO_CONE = {
            {0.401288F, 0.650173F, -0.051461F},
            {-0.250268F, 1.204414F, 0.045854F},
            {-0.002079F, 0.048952F, 0.953127F}};

    /**
     * Linear sRGB straight into the CAM16 cone space (M16 times the sRGB-to-XYZ matrix): the first
     * step of ColorAppearance.fromColorAndViewing.
     */
    static final float[][] SRGB_TO_XYZ = multiply(XYZ_TO_CONE, LINEAR_SRGB_TO_CIE_XYZ);

    /**
     * The CAM16 cone space back to CIE XYZ (the inverse of M16): the last step of
     * ColorAppearance.toArgbWithViewing before Argb.fromXyz takes the colour to sRGB.
     */
    static final float[][] XYZ_TO_SRGB = {
            {1.86206786F, -1.01125463F, 0.14918677F},
            {0.38752654F, 0.62144744F, -0.00897398F},
            {-0.01584150F, -0.03412294F, 1.04996444F}};

    private ColorUtils() {
    }

    /** The sRGB channels of argb, linearised, on a 0 to 100 scale. */
    static float[] argbToLinearRgb(int argb) {
        return new float[]{linearize((argb >> 16) & 0xFF), linearize((argb >> 8) & 0xFF),
                linearize(argb & 0xFF)};
    }

    /** Relative luminance Y (0 to 100) of argb. */
    static float yFromArgb(int argb) {
        float[] rgb = argbToLinearRgb(argb);
        float[] row = LINEAR_SRGB_TO_CIE_XYZ[1];
        return row[0] * rgb[0] + row[1] * rgb[1] + row[2] * rgb[2];
    }

    /** Relative luminance Y (0 to 100) of the CIE lightness L*. */
    static float yFromLstar(float lstar) {
        double fy = (lstar + 16.0) / 116.0;
        // Below L* 8 CIELAB is linear: Y = L* / kappa, kappa = 24389 / 27.
        double y = lstar > 8.0 ? fy * fy * fy : lstar * 27.0 / 24389.0;
        return (float) (y * 100.0);
    }

    /** The grey whose CIE lightness is lstar. */
    static int argbFromLstar(float lstar) {
        float y = yFromLstar(lstar);
        return Argb.fromLinearRgb(y, y, y);
    }

    private static float linearize(int channel) {
        double v = channel / 255.0;
        double linear = v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
        return (float) (linear * 100.0);
    }

    private static float[][] multiply(float[][] a, float[][] b) {
        float[][] product = new float[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                product[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
            }
        }
        return product;
    }
}
