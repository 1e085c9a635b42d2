package app.catalog;

import java.util.List;

/**
 * How the video fills the player view. `resizeMode` is the player view's resize mode (fit 0,
 * fill 3, zoom 4); the library stores the enum name under "frameMode".
 */
public enum FrameMode {
    /**
     * Reordering the constants changes byIndex and so the menu mapping; renaming one makes its
     * stored name fall back to FIT.
     */
    FIT("适应屏幕", 0),
    FILL("拉伸铺满", 3),
    ZOOM("裁切铺满", 4);

    /** The menu lists the modes in this order, so a chosen index maps back through it. */
    public static final List<FrameMode> byIndex = List.of(values());

    public final String label;
    public final int resizeMode;

    FrameMode(String label, int resizeMode) {
        this.label = label;
        this.resizeMode = resizeMode;
    }

    /** Reads a stored name; anything unknown gives the default FIT. */
    public static FrameMode fromName(String name) {
        if (name != null) {
            for (FrameMode mode : values()) {
                // The label is accepted as well as the enum name.
                if (mode.name().equals(name) || mode.label.equals(name)) {
                    return mode;
                }
            }
        }
        return FIT;
    }
}
