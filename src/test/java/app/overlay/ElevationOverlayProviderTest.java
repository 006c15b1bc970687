/*
 * Checks ElevationOverlayProvider built from a dark Material theme and from explicit values. Each
 * test checks the overlay alpha derived from an elevation and the blended colour it produces. Only
 * the exact surface colour is tinted; any other colour, and every colour when the provider is
 * disabled, comes back unchanged.
 */
package app.overlay;

import static org.junit.Assert.*;

import android.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayProviderTest {
    private static final int SURFACE = 0xFF121212;

    @Test
    public void aDarkMaterialThemeOverlaysItsSurfaceWithWhite() {
        ElevationOverlayProvider dark = new ElevationOverlayProvider(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents));
        assertTrue(dark.isEnabled());
        // density 1: 4 px are 4 dp, 4.5 ln 5 + 2 = 9.24 percent of white over #121212
        assertEquals(0.0924f, dark.calculateOverlayAlphaFraction(4f), 1e-4f);
        // Per channel, 18 + (255 − 18) × 0.0924 ≈ 40, which is 0x28.
        assertEquals(0xFF282828, dark.applyOverlayIfEnabled(SURFACE, 4f));
        // Red is not the theme's surface colour, so no overlay is applied.
        assertEquals(0xFFFF0000, dark.applyOverlayIfEnabled(0xFFFF0000, 4f));
    }

    @Test
    public void explicitValuesTintTheSurfaceWithOverlayAndAccentKeepingItsAlpha() {
        // The last argument divides the elevation: 8 / 2 = 4, which gives the same 9.24 % as 4 px
        // at density 1 above.
        ElevationOverlayProvider provider = new ElevationOverlayProvider(true, 0xFFFFFFFF, 0xFF0000FF, SURFACE, 2f);
        assertEquals(0.0924f, provider.calculateOverlayAlphaFraction(8f), 1e-4f);
        // Zero elevation gives no overlay at all.
        assertEquals(0f, provider.calculateOverlayAlphaFraction(0f), 0f);
        // A zero last argument also yields no overlay rather than a division result.
        assertEquals(0f, new ElevationOverlayProvider(true, 0xFFFFFFFF, 0, SURFACE, 0f).calculateOverlayAlphaFraction(8f), 0f);
        // white at 9.24 % gives #282828, then the accent at alpha 5 adds blue: #27272C, alpha 0x80 kept
        assertEquals(0x8027272C, provider.applyOverlayIfEnabled(0x80121212, 8f));
        // One unit away from the surface colour is enough to leave the colour untouched.
        assertEquals(0xFF121213, provider.applyOverlayIfEnabled(0xFF121213, 8f));
        // A disabled provider returns the colour as given.
        assertEquals(SURFACE, new ElevationOverlayProvider(false, 0xFFFFFFFF, 0, SURFACE, 2f).applyOverlayIfEnabled(SURFACE, 8f));
    }
}
