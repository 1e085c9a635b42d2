package app.player;

import android.view.KeyEvent;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * The submitted query is the field text with surrounding whitespace trimmed.
 */
public final class SearchEditorListener implements android.widget.TextView.OnEditorActionListener {
    // On an editor action the trimmed query is submitted together with the library's current
    // search option; a blank query only focuses the field. The action is always consumed.
    public final android.widget.EditText searchField;
    public final MainActivity activity;

    public SearchEditorListener(android.widget.EditText searchField, MainActivity activity) {
        this.searchField = searchField;
        this.activity = activity;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        android.widget.EditText field = this.searchField;
        String text = field.getText().toString();
        String query = StringsKt.trim(text).toString();
        // A query with only whitespace counts as blank and is never submitted.
        if (StringsKt.isBlank(query)) { // blank query: just focus the field
            field.requestFocus();
        } else {
            MainActivity mainActivity = this.activity;
            Library library = mainActivity.library;
            // The library must be set before searching. If it is not, the code throws and nothing
            // is submitted.
            if (library == null) {
                Intrinsics.throwUninitializedPropertyAccessException("library");
                throw null;
            }
            mainActivity.submitSearch(query, library.currentType());
        }
        // Returning true consumes every editor action, including those for a blank query.
        return true;
    }
}
