package color;

/**
 * ARGB colour ints from CIE XYZ (D65, Y of white = 100) through linear sRGB, with the sRGB transfer
 * function of IEC 61966-2-1. Colours outside the sRGB gamut are clipped; alpha is always opaque.
 */
public final class Argb {
    /** CIE XYZ (D65) to linear sRGB, the inverse of the matrix of the sRGB primaries. */
    private static final float[][] XYZ_TO_LINEAR_SRGB = {
            {3.2409699F, -1.5373832F, -0.4986108F},
            {-0.9692436F, 1.8759675F, 0.0415551F},
            {0.0556301F, -0.2039770F, 1.0569715F}};

    private Argb() {
    }

    public static int fromXyz(float x, float y, float z) {
        float[][] m = XYZ_TO_LINEAR_SRGB;
        return fromLinearRgb(
                m[0][0] * x + m[0][1] * y + m[0][2] * z,
                m[1][0] * x + m[1][1] * y + m[1][2] * z,
                m[2][0] * x + m[2][1] * y + m[2][2] * z);
    }

    /** Linear sRGB components on a 0 to 100 scale. */
    public static int fromLinearRgb(float r, float g, float b) {
        return 0xFF000000 | (encode(r) << 16) | (encode(g) << 8) | encode(b);
    }

    private static int encode(float linear) {
        double v = Math.max(0.0, Math.min(1.0, linear / 100.0));
        double encoded = v <= 0.0031308 ? 12.92 * v : 1.055 * Math.pow(v, 1.0 / 2.4) - 0.055;
        return (int) Math.round(encoded * 255.0);
    }
}
