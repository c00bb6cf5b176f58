package color.cam;

/**
 * Viewing conditions of the CAM16 colour appearance model (Li et al. 2017), with the values that
 * depend only on them worked out once.
 */
final class ViewingConditions {
    /**
     * D65 white; adapting luminance (200 / pi) * Y(L* 50) / 100, as for a mid-grey world; a
     * background of L* 50; average surround (F 1.0, c 0.69, Nc 1.0).
     */
    static final ViewingConditions DEFAULT = make(new float[]{95.047F, 100.0F, 108.883F},
            (float) (200.0 / Math.PI * ColorUtils.yFromLstar(50.0F) / 100.0), 50.0F, 1.0F, 0.69F, 1.0F);

    private final float[] rgbD;
    private final float fl;
    private final float flRoot;
    private final float nbb;
    private final float achromaticWhite;
    private final float c;
    private final float nc;
    private final float n;
    private final float z;

    private ViewingConditions(float[] rgbD, float fl, float nbb, float achromaticWhite, float c,
                              float nc, float n) {
        this.rgbD = rgbD;
        this.fl = fl;
        this.flRoot = (float) Math.pow(fl, 0.25);
        this.nbb = nbb;
        this.achromaticWhite = achromaticWhite;
        this.c = c;
        this.nc = nc;
        this.n = n;
        this.z = (float) (1.48 + Math.sqrt(n));
    }

    /**
     * @param whiteXyz          adopted white, Y = 100
     * @param adaptingLuminance L_A in cd/m^2
     * @param backgroundLstar   L* of the background
     * @param f                 surround factor F
     * @param c                 surround exponent c
     * @param nc                chromatic induction factor Nc
     */
    private static ViewingConditions make(float[] whiteXyz, float adaptingLuminance, float backgroundLstar,
                                          float f, float c, float nc) {
        float[][] m = ColorUtils.XYZ_TO_CONE;
        float[] coneWhite = new float[3];
        for (int i = 0; i < 3; i++) {
            coneWhite[i] = m[i][0] * whiteXyz[0] + m[i][1] * whiteXyz[1] + m[i][2] * whiteXyz[2];
        }
        // degree of adaptation D
        double d = f * (1.0 - Math.exp((-adaptingLuminance - 42.0) / 92.0) / 3.6);
        d = Math.max(0.0, Math.min(1.0, d));
        // luminance level adaptation factor F_L
        double k = 1.0 / (5.0 * adaptingLuminance + 1.0);
        double k4 = k * k * k * k;
        float fl = (float) (k4 * adaptingLuminance + 0.1 * (1.0 - k4) * (1.0 - k4)
                * Math.cbrt(5.0 * adaptingLuminance));
        float n = ColorUtils.yFromLstar(backgroundLstar) / whiteXyz[1];
        float nbb = (float) (0.725 * Math.pow(n, -0.2));
        float[] rgbD = new float[3];
        double[] response = new double[3];
        for (int i = 0; i < 3; i++) {
            rgbD[i] = (float) (d * whiteXyz[1] / coneWhite[i] + 1.0 - d);
            // compressed as ColorAppearance compresses a colour (no 0.1 offset, hence no 0.305 below)
            double p = Math.pow(fl * rgbD[i] * coneWhite[i] / 100.0, 0.42);
            response[i] = 400.0 * p / (p + 27.13);
        }
        float achromaticWhite = (float) ((2.0 * response[0] + response[1] + 0.05 * response[2]) * nbb);
        return new ViewingConditions(rgbD, fl, nbb, achromaticWhite, c, nc, n);
    }

    /** Per-channel adaptation factors (D_R, D_G, D_B) to the adopted white point. */
    float[] whitePoint() {
        return rgbD;
    }

    /** Luminance level adaptation factor F_L. */
    float fl() {
        return fl;
    }

    /** F_L to the power 0.25. */
    float flRoot() {
        return flRoot;
    }

    /** N_bb, the background induction factor that scales the achromatic response A. */
    float fSurround() {
        return nbb;
    }

    /** N_cb, the chromatic counterpart of N_bb (equal to it in CAM16). */
    float ncb() {
        return nbb;
    }

    /** A_w, the achromatic response to the white. */
    float achromaticWhite() {
        return achromaticWhite;
    }

    /** The surround exponent c. */
    float surround() {
        return c;
    }

    /** The chromatic induction factor N_c. */
    float nc() {
        return nc;
    }

    /** n = Y_b / Y_w. */
    float backgroundRatio() {
        return n;
    }

    /** z = 1.48 + sqrt(n). */
    float z() {
        return z;
    }
}
