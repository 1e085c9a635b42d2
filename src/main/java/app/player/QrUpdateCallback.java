/*
 * Kotlin one-argument callback that takes a QrData and posts a QrUpdateRunnable in mode 1 to the
 * TvTools handler, carrying the dialog, the view and the LibraryMergeAction host along, so the
 * update itself happens when the handler runs it.
 */
package app.player;

import android.app.AlertDialog;
import android.view.View;

import app.catalog.QrData;
import app.catalog.TvTools;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class QrUpdateCallback implements Function1 {
    public final TvTools tools;
    public final AlertDialog dialog;
    public final View view;
    public final LibraryMergeAction host;

    public QrUpdateCallback(TvTools tools, AlertDialog dialog, View view, LibraryMergeAction host) {
        this.tools = tools;
        this.dialog = dialog;
        this.view = view;
        this.host = host;
    }

    @Override
    public final Object invoke(Object value) {
        // An argument that is not a QrData fails this cast with ClassCastException, and a null
        // argument fails the Kotlin null check that follows.
        QrData data = (QrData) value;
        Intrinsics.checkNotNullParameter(data, "data");
        TvTools tools = this.tools;
        tools.handler.post(new QrUpdateRunnable(tools, dialog, data, view, host, 1));
        return Unit.INSTANCE;
    }
}
