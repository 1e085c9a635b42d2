/*
 * Holds one home-screen card: its lookup key, the views that draw it, the optional SeriesEntry it
 * shows and a mutable pending flag. Equality covers every field, so two cards match only when they
 * have the same key and the same entry, and each view object's own equals accepts the other card's
 * view.
 */
package app.player;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class Card {
    public final String key;
    public final LinearLayout view;
    public final ImageView image;
    public final TextView title;
    public final TextView label;
    public final ProgressBar progress;
    public final SeriesEntry entry;
    /**
     * This is the only mutable field. It starts false, and because it is part of equals and
     * hashCode, changing it changes both results.
     */
    public boolean pending;

    public Card(String key, LinearLayout view, ImageView image, TextView title, TextView label, ProgressBar progress, SeriesEntry entry) {
        // Only key is null-checked. hashCode accepts a null image or entry, but it reads view,
        // title, label and progress directly.
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
        this.view = view;
        this.image = image;
        this.title = title;
        this.label = label;
        this.progress = progress;
        this.entry = entry;
        this.pending = false;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Card) {
                Card that = (Card) other;
                if (!Intrinsics.areEqual(this.key, that.key) || !this.view.equals(that.view) || !Intrinsics.areEqual(this.image, that.image) || !this.title.equals(that.title) || !this.label.equals(that.label) || !this.progress.equals(that.progress) || !Intrinsics.areEqual(this.entry, that.entry) || this.pending != that.pending) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int keyHash = this.key.hashCode() * 31;
        LinearLayout view = this.view;
        // Uses the usual 31-multiplier chain in declaration order: key, view, image, title, label,
        // progress, entry, pending. A null image or entry counts as 0.
        return Boolean.hashCode(this.pending) + ((((this.progress.hashCode() + ((this.label.hashCode() + ((this.title.hashCode() + ((((keyHash + view.hashCode()) * 31) + (this.image == null ? 0 : this.image.hashCode())) * 31)) * 31)) * 31)) * 31) + (this.entry == null ? 0 : this.entry.hashCode())) * 31);
    }

    public final String toString() {
        String key = this.key;
        LinearLayout view = this.view;
        ImageView image = this.image;
        TextView title = this.title;
        TextView label = this.label;
        ProgressBar progress = this.progress;
        SeriesEntry entry = this.entry;
        boolean pending = this.pending;
        return "Card(key=" + key + ", view=" + view + ", image=" + image + ", title=" + title + ", label=" + label + ", progress=" + progress + ", entry=" + entry + ", pending=" + pending + ")";
    }
}
