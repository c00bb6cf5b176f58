/*
 * Converts colors between ARGB integers and appearance attributes (hue, chroma, lightness,
 * brightness, colorfulness, saturation and uniform-space J*, a*, b*) under given viewing
 * conditions. fromColorAndViewing runs the forward model: linear RGB, then XYZ, then adapted and
 * compressed channel responses, then the attributes. toArgbWithViewing runs the same steps in
 * reverse. argbFromHctAndViewing bisects on chroma, and for each chroma findCam bisects on
 * lightness until the color's Y matches the tone. A candidate is accepted only if it survives an
 * ARGB round trip within distance 1. Instances are immutable, and the single-argument entry points
 * use ViewingConditions.DEFAULT.
 */
package color.cam;

import color.Argb;

/**
 * Color appearance attributes of a color under given viewing conditions, with conversions to and
 * from ARGB.
 */
class ColorAppearance {

    /**
     * Hue in degrees
     */
    private final float hue;
    private final float chroma;
    private final float lightness;
    /**
     * Brightness, colorfulness and saturation are stored for completeness; the conversions back to
     * ARGB read only hue, chroma and lightness.
     */
    private final float brightness;
    private final float colorfulness;
    private final float saturation;

    /**
     * Coordinates in the uniform space, compared by distanceTo.
     */
    private final float lightnessStar;
    private final float aStar;
    private final float bStar;

    ColorAppearance(
            float hue,
            float chroma,
            float lightness,
            float brightness,
            float colorfulness,
            float saturation,
            float lightnessStar,
            float aStar,
            float bStar) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.colorfulness = colorfulness;
        this.saturation = saturation;
        this.lightnessStar = lightnessStar;
        this.aStar = aStar;
        this.bStar = bStar;
    }

    /**
     * Returns null if no step produced an accepted candidate; when several are accepted, the most
     * recent one is kept.
     */
    private static ColorAppearance findCam(float hue, float chroma, float y) {
        float low = 0.0F;
        float high = 100.0F;
        float mid;
        float bestDt = 1000.0F;
        float bestDe = 1000.0F;
        ColorAppearance bestCam = null;
        // The interval starts 100 wide and halves each pass, so the loop stops after at most 14
        // passes (100 / 2^14 ≈ 0.006).
        while (Math.abs(low - high) > 0.01F) {
            mid = (high - low) / 2.0F + low;
            // Compare the Y of the color at mid with the target Y.
            int possibleAnswer = fromJch(mid, chroma, hue).toArgb();
            float yAtMid = ColorUtils.yFromArgb(possibleAnswer);
            float bestDtCandidate = Math.abs(y - yAtMid);
            // Only colors whose Y is within 0.2 of the target are checked further.
            if (bestDtCandidate < 0.2F) {
                // Reading the appearance back from the ARGB value gives the color that was
                // actually produced, which may differ from the requested hue and chroma.
                ColorAppearance camAtCandidate = fromColor(possibleAnswer);
                ColorAppearance camAtCandidateAdjusted =
                        fromJch(
                                camAtCandidate.getLightness(), camAtCandidate.getChroma(), hue);
                // The candidate is re-built at the requested hue and compared with itself, so a
                // large delta means the produced color drifted from that hue; a delta of at most 1
                // is accepted.
                float camDelta = camAtCandidateAdjusted.distanceTo(camAtCandidate);
                if (camDelta <= 1.0F) {
                    bestCam = camAtCandidate;
                    bestDt = bestDtCandidate;
                    bestDe = camDelta;
                }
            }
            // Early exit only on an exact match, with both the Y difference and the round-trip
            // delta equal to 0.
            if (bestDt == 0.0F && bestDe == 0.0F) {
                break;
            }

            // The search assumes Y grows with lightness: for example, a target Y of 30 with Y 45
            // at mid=50 moves high to 50.
            if (yAtMid < y) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return bestCam;
    }

    static ColorAppearance fromColor(int argb) {
        return fromColorAndViewing(argb, ViewingConditions.DEFAULT);
    }

    /**
     * Non-finite results are possible for degenerate inputs because later steps divide by
     * quantities derived from the input.
     */
    static ColorAppearance fromColorAndViewing(int argb, ViewingConditions viewingConditions) {
        float[] linearRgb = ColorUtils.argbToLinearRgb(argb);
        float r = linearRgb[0];
        float g = linearRgb[1];
        float b = linearRgb[2];
        // Each XYZ component is one row of SRGB_TO_XYZ applied to the linear RGB triple.
        float x = r * ColorUtils.SRGB_TO_XYZ[0][0] + g * ColorUtils.SRGB_TO_XYZ[0][1] + b * ColorUtils.SRGB_TO_XYZ[0][2];
        float y = r * ColorUtils.SRGB_TO_XYZ[1][0] + g * ColorUtils.SRGB_TO_XYZ[1][1] + b * ColorUtils.SRGB_TO_XYZ[1][2];
        float z = r * ColorUtils.SRGB_TO_XYZ[2][0] + g * ColorUtils.SRGB_TO_XYZ[2][1] + b * ColorUtils.SRGB_TO_XYZ[2][2];
        // cone responses to light
        float rTransformed = x * viewingConditions.whitePoint()[0];
        // The per-channel whitePoint factors are applied here; toArgbWithViewing divides by the
        // same factors.
        float gTransformed = y * viewingConditions.whitePoint()[1];
        float bTransformed = z * viewingConditions.whitePoint()[2];
        // The compression is applied to the magnitude and the sign is restored on the next lines,
        // so negative channel values map to negative responses.
        float rFactor = (float) Math.pow(viewingConditions.fl() * Math.abs(rTransformed) / 100.0, 0.42);
        float gFactor = (float) Math.pow(viewingConditions.fl() * Math.abs(gTransformed) / 100.0, 0.42);
        float bFactor = (float) Math.pow(viewingConditions.fl() * Math.abs(bTransformed) / 100.0, 0.42);
        float rResponse = (Math.signum(rTransformed) * 400.0F * rFactor) / (rFactor + 27.13F);
        float gResponse = (Math.signum(gTransformed) * 400.0F * gFactor) / (gFactor + 27.13F);
        float bResponse = (Math.signum(bTransformed) * 400.0F * bFactor) / (bFactor + 27.13F);
        // a and bOpponent are the two opponent axes whose angle gives hue and whose length feeds
        // chroma; p2 is the achromatic signal used for lightness.
        float a = (float) (11.0 * rResponse + -12.0 * gResponse + bResponse) / 11.0F;
        float bOpponent = (float) ((rResponse + gResponse) - 2.0 * bResponse) / 9.0F;
        float u = (20.0F * rResponse + 20.0F * gResponse + 21.0F * bResponse) / 20.0F;
        float p2 = (40.0F * rResponse + 20.0F * gResponse + bResponse) / 20.0F;
        // hue angle in degrees, wrapped to [0, 360)
        float atan2 = (float) Math.atan2(bOpponent, a);
        float atanDegrees = (atan2 * 180.0F) / (float) Math.PI;
        float hue;
        // atan2 yields degrees in [-180, 180], so for example -90 becomes 270.
        if (atanDegrees < 0.0F) {
            hue = atanDegrees + 360.0F;
        } else if (atanDegrees >= 360.0F) {
            hue = atanDegrees - 360.0F;
        } else {
            hue = atanDegrees;
        }
        float hueRadians = ((float) Math.PI * hue) / 180.0F;
        // The lightness below is 100 times ac, so ac here is lightness on a 0 to 1 scale.
        float ac =
                (float) Math.pow(p2 * viewingConditions.fSurround() /
                        viewingConditions.achromaticWhite(),
                        viewingConditions.surround() * viewingConditions.z());
        // lightness
        float lightness = 100.0F * ac;
        // brightness
        float m3Brightness = (4.0F / viewingConditions.surround()) *
                (float) Math.sqrt(lightness / 100.0F) *
                (viewingConditions.achromaticWhite() + 4.0F) *
                viewingConditions.flRoot();
        float hueDegreesPrime = hue < 20.14 ? hue + 360 : hue;
        float eHue = 0.25F * (float) (Math.cos(Math.PI * hueDegreesPrime / 180.0 + 2.0) + 3.8);
        float p1 = (50000.0F / 13.0F) * eHue * viewingConditions.nc() * viewingConditions.ncb();
        // ll is the length of the opponent vector; for a neutral gray it is 0, which makes p3, t,
        // chroma, colorfulness and saturation all 0.
        float ll = (float) Math.sqrt(a * a + bOpponent * bOpponent);
        float p3 = p1 * ll / (u + 0.305F);
        double nn = 1.64 - Math.pow(0.29, viewingConditions.backgroundRatio());
        float t = (float) Math.pow(nn, 0.73) * (float) Math.pow(p3, 0.9);
        // Chroma scales t by the square root of lightness / 100; for example, t = 40 at lightness
        // 25 gives chroma 20.
        float c = t * ((float) Math.sqrt(lightness / 100.0));
        float m = c * viewingConditions.flRoot();
        float s = 50.0F * ((float) Math.sqrt((t * viewingConditions.surround()) / (viewingConditions.achromaticWhite() + 4.0F)));
        // uniform color space components
        float m2 = 0.0228F * m;
        // Colorfulness is compressed logarithmically into the radius v, and the hue angle turns
        // that radius into aStar and bStar.
        float v = 43.85965F * ((float) Math.log(1.0F + m2));
        float aStar = v * ((float) Math.cos(hueRadians));
        float bStar = v * ((float) Math.sin(hueRadians));
        // For example, lightness 50 gives J* = 85 / 1.35 ≈ 62.96.
        float j = 1.7F * lightness / (1.0F + 0.007F * lightness);
        return new ColorAppearance(hue, c, lightness, m3Brightness, m, s, j, aStar, bStar);
    }

    private static ColorAppearance fromJch(float lightness, float chroma, float hue) {
        return fromJchAndViewing(lightness, chroma, hue, ViewingConditions.DEFAULT);
    }

    /**
     * Builds the attributes directly from J, C and h without passing through RGB, so the result
     * may describe a color that ARGB cannot show; findCam relies on this to measure hue drift.
     */
    private static ColorAppearance fromJchAndViewing(
            float lightness, float chroma, float hue, ViewingConditions viewingConditions) {
        float m3Brightness = (4.0F / viewingConditions.surround()) * (float) Math.sqrt(lightness / 100.0) *
                (viewingConditions.achromaticWhite() + 4.0F) * viewingConditions.flRoot();
        float m = chroma * viewingConditions.flRoot();
        // Saturation divides by the square root of lightness / 100, so it is not finite when
        // lightness is 0.
        float s = 50.0F * (float) Math.sqrt(chroma / (float) Math.sqrt(lightness / 100.0) *
                viewingConditions.surround() / (viewingConditions.achromaticWhite() + 4.0F));
        double m2 = 0.0228 * m;
        float v = 43.85965F * (float) Math.log(1.0 + m2);
        double hueRadians = (float) Math.PI * hue / 180.0F;
        float aStar = v * (float) Math.cos(hueRadians);
        float bStar = v * (float) Math.sin(hueRadians);
        float jStar = 1.7F * lightness / (1.0F + 0.007F * lightness);
        return new ColorAppearance(hue, chroma, lightness, m3Brightness, m, s, jStar, aStar, bStar);
    }

    static int argbFromHct(float hue, float chroma, float tone) {
        return argbFromHctAndViewing(hue, chroma, tone, ViewingConditions.DEFAULT);
    }

    /**
     * Build an ARGB representation of a color from hue, chroma and tone using the given viewing
     * conditions.
     *
     * @param hue    hue
     * @param chroma chroma
     * @param tone   tone
     * @return ARGB representation of the color
     */
    static int argbFromHctAndViewing(
            float hue, float chroma, float tone, ViewingConditions viewingConditions) {
        // Low chroma, or a tone that rounds to 0 or 100, skips the search and returns a color
        // built from lightness alone; for example, tone 99.6 rounds to 100.
        if (chroma < 1.0 || Math.round(tone) <= 0.0 || Math.round(tone) >= 100.0) {
            return ColorUtils.argbFromLstar(tone);
        }
        // Hue is clamped into [0, 360] before any search.
        hue = hue < 0.0F ? 0.0F : Math.min(360.0F, hue);
        float high = chroma;
        float mid = chroma;
        float low = 0.0F;
        // The first pass tries the full requested chroma and returns at once if findCam accepts
        // it; otherwise the search bisects chroma over [0, chroma].
        boolean isFirstLoop = true;
        ColorAppearance answer = null;
        // The search stops once the chroma interval is under 0.4 wide; for example, a requested
        // chroma of 48 needs about 7 halvings.
        while (Math.abs(low - high) >= 0.4F) {
            ColorAppearance possibleAnswer = findCam(hue, mid, ColorUtils.yFromLstar(tone));
            if (isFirstLoop) {
                if (possibleAnswer != null) {
                    return possibleAnswer.toArgbWithViewing(viewingConditions);
                } else {
                    isFirstLoop = false;
                    mid = low + (high - low) / 2.0F;
                    continue;
                }
            }

            // No accepted candidate means this chroma cannot be reached at this hue and tone, so
            // the upper bound drops; a success raises the lower bound and keeps the candidate.
            if (possibleAnswer == null) {
                high = mid;
            } else {
                answer = possibleAnswer;
                low = mid;
            }
            mid = low + (high - low) / 2.0F;
        }
        // Null here means no chroma tried after the first pass was accepted, so the result falls
        // back to lightness alone.
        if (answer == null) {
            return ColorUtils.argbFromLstar(tone);
        }
        return answer.toArgbWithViewing(viewingConditions);
    }

    float distanceTo(ColorAppearance other) {
        float dL = getLightnessStar() - other.getLightnessStar();
        float dA = getAStar() - other.getAStar();
        float dB = getBStar() - other.getBStar();
        // The Euclidean distance in J*a*b* is then rescaled by 1.41·d^0.63; for example, d = 1
        // gives 1.41, so findCam's limit of 1 accepts raw distances up to about 0.58.
        double dEPrime = Math.sqrt(dL * dL + dA * dA + dB * dB);
        float dE = (float) (Math.pow(dEPrime, 0.63) * 1.41);
        return dE;
    }

    float getAStar() {
        return aStar;
    }

    float getBStar() {
        return bStar;
    }

    float getChroma() {
        return chroma;
    }

    /**
     * Hue in degrees
     */
    float getHue() {
        return hue;
    }

    float getLightness() {
        return lightness;
    }

    float getLightnessStar() {
        return lightnessStar;
    }

    /**
     * Convert to ARGB, using specific viewing conditions.
     */
    int toArgbWithViewing(ViewingConditions viewingConditions) {
        // Alpha is forced to 0 when chroma or lightness is 0, avoiding a division by zero;
        // otherwise it is chroma / √(lightness/100), which undoes the forward chroma step.
        float alpha =
                (getChroma() == 0.0 || getLightness() == 0.0)
                        ? 0.0F
                        : getChroma() / (float) Math.sqrt(getLightness() / 100.0);
        double nn = 1.64 - Math.pow(0.29, viewingConditions.backgroundRatio());
        // Inverts t = nn^0.73 · p3^0.9 from the forward model to recover the inner term.
        float tInnerCoeff = (float) Math.pow(alpha / Math.pow(nn, 0.73), 1.0 / 0.9);
        float hRad = (getHue() * (float) Math.PI) / 180.0F;
        float eHue = 0.25F * (float) (Math.cos(2.0 + hRad) + 3.8);

        // Inverts lightness = 100 · (p2 · fSurround / achromaticWhite)^(surround · z) to get the
        // achromatic signal back.
        float ac =
                viewingConditions.achromaticWhite() *
                        (float) Math.pow(getLightness() / 100.0, 1.0 / viewingConditions.surround() / viewingConditions.z());
        float p1 = eHue * (50000.0F / 13.0F) * viewingConditions.nc() * viewingConditions.ncb();
        float p2 = ac / viewingConditions.fSurround();
        float hSin = (float) Math.sin(hRad);
        float hCos = (float) Math.cos(hRad);

        // Step 2

        float gamma =
                23.0F *
                        (p2 + 0.305F) *
                        tInnerCoeff / (23.0F * p1 + 11.0F * tInnerCoeff * hCos + 108.0F * tInnerCoeff * hSin);

        float a = gamma * hCos;
        float b = gamma * hSin;
        // Recombines the achromatic signal and the two opponent axes into the three compressed
        // channel responses.
        float rA = (460.0F * p2 + 451.0F * a + 288.0F * b) / 1403.0F;
        float gA = (460.0F * p2 - 891.0F * a - 261.0F * b) / 1403.0F;
        float bA = (460.0F * p2 - 220.0F * a - 6300.0F * b) / 1403.0F;

        // Step 3

        float rCScaled = (float) Math.max(0.0, Math.abs(rA) * 27.13 / (400.0 - Math.abs(rA)));
        float gCScaled = (float) Math.max(0.0, Math.abs(gA) * 27.13 / (400.0 - Math.abs(gA)));
        float bCScaled = (float) Math.max(0.0, Math.abs(bA) * 27.13 / (400.0 - Math.abs(bA)));

        // Step 4

        float rFactor =
                Math.signum(rA) *
                        (100.0F / viewingConditions.fl()) *
                        ((float) Math.pow(rCScaled, 1.0 / 0.42));
        float gFactor =
                Math.signum(gA) *
                        (100.0F / viewingConditions.fl()) *
                        ((float) Math.pow(gCScaled, 1.0 / 0.42));
        float bFactor =
                Math.signum(bA) *
                        (100.0F / viewingConditions.fl()) *
                        ((float) Math.pow(bCScaled, 1.0 / 0.42));

        // Step 5

        float cX = rFactor / viewingConditions.whitePoint()[0];
        float cY = gFactor / viewingConditions.whitePoint()[1];
        float cZ = bFactor / viewingConditions.whitePoint()[2];
        // Applies the XYZ_TO_SRGB matrix and passes the three results to Argb.fromXyz to form the
        // packed color.
        float r = cX * ColorUtils.XYZ_TO_SRGB[0][0] + cY * ColorUtils.XYZ_TO_SRGB[0][1] + cZ * ColorUtils.XYZ_TO_SRGB[0][2];
        float g = cX * ColorUtils.XYZ_TO_SRGB[1][0] + cY * ColorUtils.XYZ_TO_SRGB[1][1] + cZ * ColorUtils.XYZ_TO_SRGB[1][2];
        float b2 = cX * ColorUtils.XYZ_TO_SRGB[2][0] + cY * ColorUtils.XYZ_TO_SRGB[2][1] + cZ * ColorUtils.XYZ_TO_SRGB[2][2];
        return Argb.fromXyz(r, g, b2);
    }

    int toArgb() {
        return toArgbWithViewing(ViewingConditions.DEFAULT);
    }
}
