/*
 * Unit tests for ColorAppearance: an ARGB round trip, the CAM16 hue and chroma of pure red, HCT to
 * ARGB hitting the asked tone and hue, a grey result at very low chroma, and zero distance from a
 * colour to itself.
 */
package color.cam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LibraryColorTest {

    /**
     * Lightness from the Y that ColorUtils.yFromArgb gives on a 0 to 100 scale, by the cube-root
     * L* formula: Y = 18.42 gives 116 × 0.569 − 16 ≈ 50.
     */
    private static double lstar(int argb) {
        return 116.0 * Math.cbrt(ColorUtils.yFromArgb(argb) / 100.0) - 16.0;
    }

    @Test
    public void colourSurvivesFromColorThenToArgb() {
        assertEquals(0xFF3366CC, ColorAppearance.fromColor(0xFF3366CC).toArgb());
    }

    @Test
    public void pureRedHasItsCam16HueAndChroma() {
        // CAM16 under the default viewing conditions: sRGB red is hue 27.41, chroma 113.36
        ColorAppearance red = ColorAppearance.fromColor(0xFFFF0000);
        assertEquals(27.41, red.getHue(), 0.1);
        assertEquals(113.36, red.getChroma(), 0.1);
    }

    @Test
    public void argbFromHctGivesTheAskedTone() {
        int argb = ColorAppearance.argbFromHct(120.0F, 40.0F, 50.0F);
        assertEquals(50.0, lstar(argb), 0.5);
        assertEquals(120.0, ColorAppearance.fromColor(argb).getHue(), 2.0);
    }

    @Test
    public void argbFromHctFallsBackToGreyForLowChroma() {
        int argb = ColorAppearance.argbFromHct(200.0F, 0.5F, 50.0F);
        // Blue is compared with green (shift 8) and then red (shift 16); all three equal means a
        // grey.
        assertEquals(argb & 0xFF, (argb >> 8) & 0xFF);
        assertEquals(argb & 0xFF, (argb >> 16) & 0xFF);
        assertEquals(50.0, lstar(argb), 0.5);
    }

    @Test
    public void distanceToItselfIsZero() {
        ColorAppearance cam = ColorAppearance.fromColor(0xFF3366CC);
        assertEquals(0.0F, cam.distanceTo(cam), 0.0F);
    }
}
