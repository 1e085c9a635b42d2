package app.player;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the views of one home card and its optional entry; equality and hash cover all fields,
 * including the mutable pending flag.
 */
public final class Card {
    public final String key;
    public final LinearLayout view;
    public final ImageView image;
    public final TextView title;
    public final TextView label;
    public final ProgressBar progress;
    public final SeriesEntry entry;
    /**
     * Mutable, and part of equals and hashCode, so changing it while the card is a hash key breaks
     * lookup.
     */
    public boolean pending;

    public Card(String str, LinearLayout linearLayout, ImageView imageView, TextView textView, TextView textView2, ProgressBar progressBar, SeriesEntry entry) {
        // Only the key is checked for null; the views are dereferenced without checks in equals
        // and hashCode.
        Intrinsics.checkNotNullParameter(str, "key");
        this.key = str;
        this.view = linearLayout;
        this.image = imageView;
        this.title = textView;
        this.label = textView2;
        this.progress = progressBar;
        this.entry = entry;
        this.pending = false;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Card) {
                Card other = (Card) obj;
                // Image and entry may be null and are compared null-safely; the other views use
                // their own equals.
                if (!Intrinsics.areEqual(this.key, other.key) || !this.view.equals(other.view) || !Intrinsics.areEqual(this.image, other.image) || !this.title.equals(other.title) || !this.label.equals(other.label) || !this.progress.equals(other.progress) || !Intrinsics.areEqual(this.entry, other.entry) || this.pending != other.pending) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = this.key.hashCode() * 31;
        LinearLayout linearLayout = this.view;
        // Uses the standard 31-multiplier chain over the fields in declaration order, with 0 for a
        // null image or entry.
        return Boolean.hashCode(this.pending) + ((((this.progress.hashCode() + ((this.label.hashCode() + ((this.title.hashCode() + ((((hashCode + linearLayout.hashCode()) * 31) + (this.image == null ? 0 : this.image.hashCode())) * 31)) * 31)) * 31)) * 31) + (this.entry == null ? 0 : this.entry.hashCode())) * 31);
    }

    public final String toString() {
        String str = this.key;
        LinearLayout linearLayout = this.view;
        ImageView imageView = this.image;
        TextView textView = this.title;
        TextView textView2 = this.label;
        ProgressBar progressBar = this.progress;
        SeriesEntry entry = this.entry;
        boolean z = this.pending;
        return "Card(key=" + str + ", view=" + linearLayout + ", image=" + imageView + ", title=" + textView + ", label=" + textView2 + ", progress=" + progressBar + ", entry=" + entry + ", pending=" + z + ")";
    }
}
