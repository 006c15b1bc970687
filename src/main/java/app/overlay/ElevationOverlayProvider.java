/*
 * Computes the color a surface background takes at a given elevation. When overlays are enabled
 * and the background, with alpha ignored, equals the theme surface color, the overlay color is
 * layered on at an opacity that grows logarithmically with the elevation in dp. A faint accent
 * layer is added on top, and the background's original alpha is restored. The Context constructor
 * resolves these settings from theme attributes, falling back to disabled and transparent colors
 * when an attribute is absent.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.R;

public class ElevationOverlayProvider {
    private final boolean enabled;
    private final int overlayColor;
    private final int accentColor;
    private final int surfaceColor;
    private final float displayDensity;

    /**
     * 255 times 0.02 is 5.1, which rounds to 5.
     */
    private static final int OVERLAY_ACCENT_COLOR_ALPHA = (int) Math.round(255 * 0.02);

    public ElevationOverlayProvider(Context context) {
        this(
                com.google.android.material.resources.MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                com.google.android.material.color.MaterialColors.getColor(context, R.attr.elevationOverlayColor, Color.TRANSPARENT),
                com.google.android.material.color.MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, Color.TRANSPARENT),
                com.google.android.material.color.MaterialColors.getColor(context, R.attr.colorSurface, Color.TRANSPARENT),
                context.getResources().getDisplayMetrics().density);
    }

    public ElevationOverlayProvider(boolean enabled, int overlayColor, int accentColor, int surfaceColor, float displayDensity) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.displayDensity = displayDensity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // Overlay opacity in [0, 1], growing logarithmically with the elevation in dp
    public float calculateOverlayAlphaFraction(float elevation) {
        // A zero or negative density or elevation yields no overlay; this also avoids dividing by
        // zero just below.
        if (displayDensity <= 0 || elevation <= 0) {
            return 0.0f;
        }

        // Converts pixels to dp. For example, 8 px at density 2 gives 4 dp; log1p(4) is about
        // 1.609, so 4.5 × 1.609 + 2 is about 9.24, which becomes 0.0924.
        float dp = elevation / displayDensity;
        float alphaPct = 4.5f * (float) Math.log1p(dp) + 2;
        alphaPct /= 100;
        // The cap of 1 applies only at extreme elevations, where 4.5·ln(1+dp)+2 reaches 100.
        return Math.min(alphaPct, 1);
    }

    public int applyElevation(int backgroundColor, float elevation) {
        float overlayAlpha = calculateOverlayAlphaFraction(elevation);
        // The alpha is saved and the background made opaque for layering, so translucent
        // backgrounds get the same tint before their alpha is restored at the end.
        int backgroundAlpha = Color.alpha(backgroundColor);
        int surfaceBackgroundColor = com.google.android.material.color.MaterialColors.layer(
                androidx.core.graphics.ColorUtils.setAlphaComponent(backgroundColor, 255), overlayColor, overlayAlpha);

        // The accent is skipped when no overlay was applied or the accent is transparent.
        if (overlayAlpha > 0 && accentColor != Color.TRANSPARENT) {
            surfaceBackgroundColor =
                    com.google.android.material.color.MaterialColors.layer(
                            surfaceBackgroundColor,
                            androidx.core.graphics.ColorUtils.setAlphaComponent(accentColor, OVERLAY_ACCENT_COLOR_ALPHA));
        }
        surfaceBackgroundColor = androidx.core.graphics.ColorUtils.setAlphaComponent(surfaceBackgroundColor, backgroundAlpha);
        return surfaceBackgroundColor;
    }

    public int applyOverlayIfEnabled(int backgroundColor, float elevation) {
        // Only backgrounds that match the surface color are tinted; all others come back
        // unchanged.
        if (enabled && isSurfaceColor(backgroundColor)) {
            return applyElevation(backgroundColor, elevation);
        }
        return backgroundColor;
    }

    private boolean isSurfaceColor(int color) {
        // Alpha is forced to 255 so that a translucent surface-colored background still counts as
        // the surface.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }
}
