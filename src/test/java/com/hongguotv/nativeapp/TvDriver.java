package com.hongguotv.nativeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

// The host's part under Robolectric: starts MainActivity against the content stand-in, presses
// remote-control keys and reads the screen's visible text. Shared by the launcher and the tests.
public final class TvDriver implements AutoCloseable {
    public final ContentServer server;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    /**
     * The latest toast when the last key or text went in; screen() shows only a newer one.
     */
    private Toast lastToast;
    /**
     * The top dialog seen by the last settle(), so a new choice list is moved to its checked row
     * only once.
     */
    private Dialog shownDialog;

    public TvDriver(ContentServer server) {
        this.server = server;
        // The TV's own network: Wi-Fi with internet (Robolectric's default is metered mobile without it).
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Set before the activity is built so that it starts on Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // A TV is driven by the D-pad, never in touch mode: a shown window focuses its first focusable view.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("base_url", server.baseUrl());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // Lets the first load finish before the first screen is read.
        settle();
    }

    /** Sets the active network (internet or not, Wi-Fi or metered mobile) and signals the change. */
    public static void network(MainActivity a, boolean internet, boolean wifi) {
        ConnectivityManager cm = a.connectivity;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Without Wi-Fi the network stays metered.
        if (wifi) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Signals the change by calling the app's own watcher, then runs what it posted.
        a.networkWatcher.onAvailable(cm.getActiveNetwork());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static TvDriver start() throws Exception {
        ContentServer server = new ContentServer();
        // Started first, because the constructor reads its base address.
        server.start();
        return new TvDriver(server);
    }

    // Runs the main looper until it and the other loopers (the playback thread's) have been quiet for a while.
    public void settle() {
        // Never done, so it returns only after 350 ms of quiet or at the 8 s limit.
        run(() -> false, 350);
        // As a TV's window does on show, a dialog's focus resting on a container (a scroll view)
        // goes on to its first focusable view.
        Dialog dialog = topDialog();
        View focus = dialog == null ? null : dialog.getWindow().getDecorView().findFocus();
        // With no focused child given, this finds the first focusable view inside the focused
        // container. A focused leaf is left as it is.
        View first = focus instanceof ViewGroup ? FocusFinder.getInstance().findNextFocus((ViewGroup) focus, null, View.FOCUS_DOWN) : null;
        if (first != null) first.requestFocus();
        // A TV is not in touch mode before a view is attached either: a choice list opens on its checked row.
        if (dialog != shownDialog && focus instanceof ListView && ((ListView) focus).getCheckedItemPosition() >= 0) {
            ((ListView) focus).setSelection(((ListView) focus).getCheckedItemPosition());
            // Short settle so the list lays out the row it moved to.
            run(() -> false, 50);
        }
        shownDialog = dialog;
    }

    /** Waits for done; gives up after 8 s, or once the loopers have been quiet for quietMs (3 s at least: background work may be slow). */
    public boolean settleUntil(BooleanSupplier done, long quietMs) {
        return run(done, Math.max(quietMs, 3000));
    }

    private boolean run(BooleanSupplier done, long quietMs) {
        long deadline = System.currentTimeMillis() + 8000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            // The player's playback thread runs what fell due on its own looper and posts its reports
            // after: it counts as busy too, so the screen waits for them.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || others().stream().anyMatch(looper -> !looper.isIdle());
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            long now = System.currentTimeMillis();
            // Any busy round restarts the quiet count. With 350 ms, it gives up after 350 ms with
            // no looper busy.
            if (busy) quietSince = now;
            else if (now - quietSince >= quietMs) return false;
            // Gives the other threads time to run their loopers between rounds.
            try { Thread.sleep(15); } catch (InterruptedException e) { return false; }
        }
        // At the 8 s deadline, the result is whatever done says last.
        return done.getAsBoolean();
    }

    /** The live loopers other than the main one (the playback thread's). */
    private static List<ShadowLooper> others() {
        List<ShadowLooper> others = new ArrayList<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // A looper whose thread has ended can no longer run its queue, so it is left out of
            // the busy check.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) others.add(shadowOf(looper));
        }
        return others;
    }

    /** Advances the clock, running what falls due: timers, HUD hiding, retries, then the playback thread's work. */
    public void advance(long ms) {
        // The other loopers (the playback thread's) stand while the main looper's clock moves and run
        // what fell due once it has: one that ran beside it would schedule its next work by a clock
        // that had moved on meanwhile, past the end of the wait.
        List<ShadowLooper> others = others();
        others.forEach(ShadowLooper::pause);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        others.forEach(ShadowLooper::unPause);
        settle();
    }

    /** The dialog shown on top, or null. */
    public static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dismissed dialogs stay in the list, so this takes the last one still showing.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /**
     * Keys and focus moves go to the top dialog if one shows, or else to the activity.
     */
    private View root() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    public static int keyCode(String key) {
        switch (key.toUpperCase()) {
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "OK": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "BACK": return KeyEvent.KEYCODE_BACK;
            case "MENU": return KeyEvent.KEYCODE_MENU;
            default:
                // Digits map by offset: "7" gives KEYCODE_0 + 7. Any other key throws
                // IllegalArgumentException, and lower case is accepted.
                if (key.length() == 1 && Character.isDigit(key.charAt(0))) return KeyEvent.KEYCODE_0 + key.charAt(0) - '0';
                throw new IllegalArgumentException("unknown key " + key);
        }
    }

    /** One remote-control key: down and up to the top window, then the focus move a real view root would make. */
    public void press(String key) {
        // Recorded before the key, so only a toast the key causes counts as new.
        lastToast = ShadowToast.getLatestToast();
        int code = keyCode(key);
        Dialog dialog = topDialog();
        boolean handled = false;
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(0, 0, action, code, 0);
            // The key counts as handled if either its down or its up event was consumed.
            handled |= dialog != null ? dialog.dispatchKeyEvent(event) : activity.dispatchKeyEvent(event);
        }
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // Only an arrow nobody consumed moves focus. If no view lies in that direction, the focus
        // stays put.
        if (!handled && direction != 0) {
            View focused = root().findFocus();
            View next = focused != null ? focused.focusSearch(direction) : null;
            if (next != null) next.requestFocus(direction);
            else if (focused == null) root().requestFocus(direction);
        }
        settle();
    }

    /** Types into the focused text field and submits it as the remote's IME would. */
    public void type(String text) {
        View focused = root().findFocus();
        // Start reports this IllegalStateException and goes on.
        if (!(focused instanceof EditText)) throw new IllegalStateException("no text field has focus");
        EditText field = (EditText) focused;
        lastToast = ShadowToast.getLatestToast();
        field.setText(text);
        // Always submits as a search, whatever action the field declares.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** The visible text of the activity and any dialog, one view a line, the focused one marked "▶". */
    public String screen() {
        StringBuilder out = new StringBuilder();
        // Each window gets its own mark flag, so a pending mark never carries into a dialog.
        dump(activity.getWindow().getDecorView(), 0, out, new boolean[1]);
        // Every showing dialog is printed, in the order shown, not only the top one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            out.append("── 对话框 ──\n");
            dump(dialog.getWindow().getDecorView(), 0, out, new boolean[1]);
        }
        // a toast shows from when it appears until the next key
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) out.append("── Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return out.toString();
    }

    /** The first shown text view under view whose text starts with prefix, or null. */
    public static TextView find(View view, String prefix) {
        // A hidden view hides its whole subtree. The search is depth first, and the first match in
        // child order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    public boolean shows(String text) {
        return screen().contains(text);
    }

    private static void dump(View view, int depth, StringBuilder out, boolean[] markNext) {
        // Not shown means nothing below it is printed either.
        if (view.getVisibility() != View.VISIBLE) return;
        // a focused list marks its selected row (below), any other focused group its first text
        boolean list = view.isFocused() && view instanceof android.widget.AbsListView;
        // The next text printed under this focused group takes the mark.
        if (view.isFocused() && !(view instanceof TextView) && !list) markNext[0] = true;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty text views are skipped, but a text field always prints, as "[]" when empty.
            if (text != null && text.length() > 0 || view instanceof EditText) {
                boolean mark = view.isFocused() || markNext[0];
                markNext[0] = false;
                // Two spaces per two levels, capped at 12: depth 5 gives 4 spaces, and depth 30
                // gives 24.
                out.append("  ".repeat(Math.min(depth / 2, 12))).append(mark ? "▶ " : "")
                        .append(view instanceof EditText ? "[" + text + "]" : text.toString().replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View selected = list ? ((android.widget.AbsListView) view).getSelectedView() : null;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The selected row's first text takes the mark.
                if (group.getChildAt(i) == selected) markNext[0] = true;
                dump(group.getChildAt(i), depth + 1, out, markNext);
            }
        }
    }

    @Override
    public void close() {
        // The activity is taken down before the server it talks to stops.
        controller.pause().stop().destroy();
        server.stop();
    }
}
