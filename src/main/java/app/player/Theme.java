/*
 * Holds the app's dark color palette and builds rounded, stroked background shapes.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public final class Theme {
    public static final Theme INSTANCE = new Theme();
    public static final int BACKGROUND = Color.rgb(11, 15, 21);
    public static final int SURFACE = Color.rgb(23, 30, 40);
    public static final int SURFACE_VARIANT = Color.rgb(32, 42, 54);
    public static final int ACCENT = Color.rgb(255, 137, 100);
    public static final int TEXT_PRIMARY = Color.rgb(243, 244, 246);
    public static final int TEXT_SECONDARY = Color.rgb(147, 160, 178);
    public static final int BORDER = Color.rgb(43, 55, 70);

    /**
     * flags is a bit set. Bit 4 replaces the border color with 0, which is fully transparent. Bit
     * 8 widens the corner radius from 2 dp to 10 dp. For example, flags 12 gives a 10 dp shape
     * with no visible border.
     */
    public static GradientDrawable rounded(Theme theme, Context context, int color, int borderColor, int flags) {
        int stroke = (flags & 4) != 0 ? 0 : borderColor;
        int radiusDp = (flags & 8) != 0 ? 10 : 2;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radiusDp * context.getResources().getDisplayMetrics().density);
        // The 2 dp stroke width is set even when the border is hidden; at density 3.0 it is 6 px.
        drawable.setStroke((int)(2.0f * context.getResources().getDisplayMetrics().density), stroke);
        return drawable;
    }
}
