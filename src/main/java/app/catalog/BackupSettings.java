/*
 * Immutable bundle of five playback settings with value equality, a readable toString, and a
 * static copy helper that replaces any subset of fields, using a bit mask to mark the ones kept
 * from the source.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class BackupSettings {
    public final int quality;
    public final float speed;
    public final boolean autoNext;
    public final SearchType type;
    public final FrameMode frame;

    public BackupSettings(final int quality, final float speed, final boolean autoNext, final SearchType type, final FrameMode frame) {
        this.quality = quality;
        this.speed = speed;
        this.autoNext = autoNext;
        this.type = type;
        this.frame = frame;
    }

    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BackupSettings)) {
            return false;
        }
        final BackupSettings that = (BackupSettings) other;
        if (this.quality != that.quality) {
            return false;
        }
        // Float.compare rather than != makes NaN equal to NaN and keeps 0.0f and -0.0f distinct,
        // which matches Float.hashCode below so equal objects hash alike.
        if (Float.compare(this.speed, that.speed) != 0) {
            return false;
        }
        if (this.autoNext != that.autoNext) {
            return false;
        }
        if (this.type != that.type) {
            return false;
        }
        return this.frame == that.frame;
    }

    /**
     * Standard multiply-by-31 hash; type and frame are dereferenced here, so both must be
     * non-null.
     */
    public int hashCode() {
        int result = Integer.hashCode(this.quality);
        result = result * 31 + Float.hashCode(this.speed);
        result = result * 31 + Boolean.hashCode(this.autoNext);
        result = result * 31 + this.type.hashCode();
        result = result * 31 + this.frame.hashCode();
        return result;
    }

    public String toString() {
        return "BackupSettings(quality=" + this.quality + ", speed=" + this.speed + ", autoNext=" + this.autoNext + ", type=" + this.type + ", frame=" + this.frame + ")";
    }

    /**
     * Each set bit in mask takes that field from self instead of the argument: 1 quality, 2 speed,
     * 4 autoNext, 8 type, 16 frame. For example mask 6 keeps self's speed and autoNext and uses
     * the passed quality, type and frame.
     */
    public static BackupSettings copy(final BackupSettings self, int quality, float speed, boolean autoNext, SearchType type, FrameMode frame, final int mask) {
        if ((mask & 1) != 0) {
            quality = self.quality;
        }
        if ((mask & 2) != 0) {
            speed = self.speed;
        }
        if ((mask & 4) != 0) {
            autoNext = self.autoNext;
        }
        if ((mask & 8) != 0) {
            type = self.type;
        }
        if ((mask & 16) != 0) {
            frame = self.frame;
        }
        // Only type is null-checked, and only after the merge, so a null type argument is accepted
        // when bit 8 takes it from self.
        Intrinsics.checkNotNullParameter(type, "type");
        return new BackupSettings(quality, speed, autoNext, type, frame);
    }
}
