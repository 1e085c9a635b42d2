package app.catalog;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hongguotv.nativeapp.MainActivity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import app.player.ClickActionHandler;
import app.player.CounterDialog;
import app.player.DialogClickListener;
import app.player.DialogDismissListener;
import app.player.EpisodeInputListener;
import app.player.KeypadClickListener;
import app.player.LibraryLoadTask;
import app.player.LibraryMergeAction;
import app.player.NumberKeyListener;
import app.player.PlayerEventHandler;
import app.player.StartLoadRunnable;
import app.player.Theme;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * The activity's dialog tools: confirm, message and paged choice dialogs, the episode jump keypad,
 * and the QR dialogs for phone input and backup/restore. At most one dialog is tracked as active;
 * late results from background work check against it before touching a dialog.
 */
public final class TvTools {
    /** Where the TV's download page points; the download dialog shows it as a QR code too. */
    public static final String DOWNLOAD_URL = "https://downloads.example/releases";

    public final MainActivity activity;
    /** Main-thread handler: background session starts post their results through it. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The dialog shown last; null once it is dismissed. */
    public AlertDialog activeDialog;
    /** The LAN session owned by the active dialog (a Closeable), closed when that dialog goes. */
    public Object activeSession;

    public TvTools(MainActivity activity) {
        this.activity = activity;
    }

    public final int dp(int value) {
        // Rounds to the nearest pixel: 185dp at density 1.5 is 277.5, giving 278.
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- plain dialogs ----

    /** Asks before a destructive step; onConfirm runs only on "确定". */
    public final void confirm(String title, String message, View anchor, Function0 onConfirm) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogClickListener(0, onConfirm))
                .setNegativeButton("取消", null)
                .create();
        show(dialog, anchor);
    }

    public final void showMessage(String title, String message, View anchor) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("关闭", null)
                .create();
        show(dialog, anchor);
    }

    /** The default-argument form: no extra button. */
    public static void showChoiceDialog(TvTools tools, String title, List<String> items, View anchor, Function1 onSelect) {
        tools.showChoiceDialog(title, items, anchor, onSelect, null, null);
    }

    /**
     * A list of choices, 20 a page; picking one closes the dialog and hands its index to onSelect.
     * extraLabel/extraAction add a neutral button (e.g. "清空记录") when both are given.
     */
    public final void showChoiceDialog(String title, List<String> items, View anchor, Function1 onSelect, String extraLabel, Function0 extraAction) {
        CounterDialog counter = new CounterDialog(this, title, items, onSelect, extraLabel, extraAction);
        AlertDialog dialog = counter.dialog;
        // Runs before activeDialog changes, so the previous dialog is still recognised and closed
        // with its session.
        replaceActive(dialog);
        DialogDismissListener closer = new DialogDismissListener(this, dialog, anchor);
        // The counter dialog reports its own close; the shared listener then clears the active
        // dialog and returns focus to the anchor.
        counter.onClose = () -> closer.onDismiss(dialog);
        // Set before show, so callbacks fired while showing already find this dialog active.
        activeDialog = dialog;
        dialog.show();
        counter.render();
    }

    // ---- episode jump keypad ----

    /**
     * Number pad for jumping to an episode (1..count). The current episode is prefilled; the first
     * digit typed replaces it. onPick gets the 0-based index.
     */
    public final void showJumpPicker(int count, int current, TextView anchor, Function1 onPick) {
        Ref.ObjectRef input = new Ref.ObjectRef();
        // Shown 1-based: current 0 displays "1".
        input.element = String.valueOf(current + 1);
        // false until the user types: the prefilled number is then replaced, not appended to.
        Ref.BooleanRef typed = new Ref.BooleanRef();
        typed.element = false;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(12), dp(20), dp(8));
        root.setBackgroundColor(Theme.SURFACE);

        TextView display = new TextView(activity);
        display.setText((String) input.element);
        display.setTextSize(32.0f);
        display.setTextColor(Theme.TEXT_PRIMARY);
        display.setGravity(Gravity.CENTER);
        display.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        root.addView(display, new LinearLayout.LayoutParams(-1, -2));

        TextView status = new TextView(activity);
        status.setTextSize(13.0f);
        status.setTextColor(Theme.ACCENT);
        // The hint shows whenever the status is empty, so clearing an error brings the range back.
        status.setHint("共 " + count + " 集，输入集数后按确定");
        status.setHintTextColor(Theme.TEXT_SECONDARY);
        status.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-1, -2);
        statusParams.bottomMargin = dp(8);
        root.addView(status, statusParams);

        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("跳转到第几集").setView(root).create();

        GridLayout pad = new GridLayout(activity);
        pad.setColumnCount(3);
        // Twelve keys in three columns make four rows, with 清空 and 退格 on either side of 0.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "清空", "0", "退格"};
        for (String key : keys) {
            TextView button = createKey(key);
            button.setOnClickListener(new KeypadClickListener(typed, input, display, status, key));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = dp(76);
            params.height = dp(44);
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            pad.addView(button, params);
        }
        LinearLayout.LayoutParams padParams = new LinearLayout.LayoutParams(-2, -2);
        padParams.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(pad, padParams);

        TextView ok = createKey("确定");
        // The pick is posted: it lands after the keypad's dismiss listener has refocused the anchor.
        Function1 pickLater = index -> handler.post(() -> onPick.invoke(index));
        ok.setOnClickListener(new EpisodeInputListener(input, count, status, dialog, pickLater));
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(-1, dp(46));
        okParams.topMargin = dp(8);
        root.addView(ok, okParams);

        // Digits and backspace from a remote or keyboard go straight to the input.
        dialog.setOnKeyListener(new NumberKeyListener(input, typed, display, status));
        // The anchor's root being the showing dialog's window means the anchor sits inside that
        // dialog.
        AlertDialog under = activeDialog;
        if (under != null && under.isShowing() && anchor.getRootView() == under.getWindow().getDecorView()) {
            // Over the player's episode picker the keypad stacks: the picker stays up (and active)
            // for the jump to land on its grid.
            dialog.setOnDismissListener(new DialogDismissListener(this, dialog, anchor));
            dialog.show();
        } else {
            show(dialog, anchor);
        }
        // Focus starts on 确定, so pressing OK at once accepts the prefilled episode.
        ok.requestFocus();
        // Not yet attached, the key may count as in touch mode and refuse focus (the first layout
        // then focuses the first digit): asked again once the dialog is laid out.
        ok.post(ok::requestFocus);
    }

    /** Appends a digit (or replaces the prefilled number); at most 6 digits, as the check allows. */
    public static void applyDigit(Ref.BooleanRef typed, Ref.ObjectRef input, TextView display, TextView status, String digit) {
        // Until something is typed, the prefill counts as empty, so the first digit replaces it.
        String current = typed.element ? (String) input.element : "";
        if (current == null) current = "";
        // Six digits cap the input at 999999, well inside int range.
        if (current.length() >= 6) return;
        // A leading zero carries no meaning, so "0" then "5" reads as 5.
        String next = "0".equals(current) ? digit : current + digit;
        input.element = next;
        typed.element = true;
        display.setText(next);
        status.setText("");
    }

    public static void deleteDigit(Ref.ObjectRef input, Ref.BooleanRef typed, TextView display) {
        String current = (String) input.element;
        if (current == null) current = "";
        // Backspace on an empty input leaves it empty.
        String next = current.isEmpty() ? "" : current.substring(0, current.length() - 1);
        input.element = next;
        // Counts as typing, so digits after a backspace append: prefill "12", backspace, then 5
        // gives "15".
        typed.element = true;
        // A dash keeps the display from collapsing when the input is empty.
        display.setText(next.isEmpty() ? "—" : next);
    }

    // ---- LAN dialogs and the download page ----

    /**
     * Phone input: a LAN page where a phone types a title; it arrives as a search through onQuery.
     * The session starts off the main thread; the dialog reads "正在开启…" until it is up.
     */
    public final void showPhoneInput(View anchor, PlayerEventHandler onQuery) {
        LinearLayout container = createContainer();
        TextView message = createMessageView("正在开启手机输入…", 17.0f);
        container.addView(message);
        AlertDialog dialog = showClosable("手机输入", container, anchor);
        // Opening the LAN session can block, so it runs off the main thread; the dialog goes along
        // so a late result can tell whether it is still active.
        new Thread(new LibraryLoadTask("", this, dialog, onQuery, container, message), "phone-input-start").start();
    }

    /**
     * Backup and restore: a phone downloads backupJson or uploads a backup, which is merged through
     * onMerge after the TV confirms.
     */
    public final void showBackupRestore(View anchor, String backupJson, LibraryMergeAction onMerge) {
        LinearLayout container = createContainer();
        TextView message = createMessageView("正在开启备份传输…", 17.0f);
        container.addView(message);
        AlertDialog dialog = showClosable("备份与恢复", container, anchor);
        // Same pattern as phone input: the dialog is shown first and filled in once the session is
        // up.
        new Thread(new StartLoadRunnable(backupJson, "", this, dialog, anchor, onMerge, container, message), "backup-start").start();
    }

    /** The download page: its address as a QR code and a button that opens the TV's browser. */
    public final void showDownloadPage(View anchor) {
        LinearLayout container = createContainer();
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(createQrCode(DOWNLOAD_URL), new LinearLayout.LayoutParams(dp(185), dp(185)));
        ViewGroup column = createColumn();
        column.addView(createLabel("用手机扫码下载最新版本，或在电视浏览器中打开。", 16.0f));
        column.addView(createLabel(DOWNLOAD_URL, 12.0f));
        TextView open = createKey("在浏览器中打开");
        open.setOnClickListener(new ClickActionHandler(0, this));
        LinearLayout.LayoutParams openParams = new LinearLayout.LayoutParams(-1, dp(44));
        openParams.topMargin = dp(10);
        column.addView(open, openParams);
        row.addView(column, new LinearLayout.LayoutParams(0, -2, 1.0f));
        container.addView(row);
        AlertDialog dialog = showClosable("下载页", container, anchor);
        open.requestFocus();
    }

    /** Closes the active dialog, which also closes its session (see DialogDismissListener). */
    public final void dismissActive() {
        AlertDialog dialog = activeDialog;
        // Dismissing fires the dialog's dismiss listener, which closes its session and refocuses
        // the anchor.
        if (dialog != null) dialog.dismiss();
    }

    // ---- views for the dialogs ----

    /** A QR code for text, drawn black on white at 185dp square. */
    public final View createQrCode(String text) {
        ImageView view = new ImageView(activity);
        view.setBackgroundColor(Color.WHITE);
        // Encoded at the view's pixel size, so each matrix cell maps to one bitmap pixel with no
        // scaling blur.
        int size = dp(185);
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A one-module quiet zone instead of the usual four; the view's white background adds
            // the rest.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            view.setImageBitmap(bitmap);
        } catch (WriterException | IllegalArgumentException e) {
            // Text too long for a QR code: the address label beside it still works.
            view.setContentDescription(text);
        }
        // Set on both paths, so the view always carries its text.
        view.setContentDescription(text);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    /** The text column beside a QR code. */
    public final ViewGroup createColumn() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(18), 0, 0, 0);
        return column;
    }

    public final TextView createLabel(String text, float sizeSp) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextSize(sizeSp);
        label.setTextColor(Theme.TEXT_PRIMARY);
        label.setLineSpacing(0.0f, 1.15f);
        label.setPadding(0, dp(4), 0, dp(4));
        return label;
    }

    /** A centred message that fills a dialog's content (status, expiry, errors). */
    public final TextView createMessageView(String text, float sizeSp) {
        TextView view = createLabel(text, sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), dp(24), dp(12), dp(24));
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        return view;
    }

    // ---- shared parts ----

    /** Shows a dialog as the active one; closing it clears that and refocuses the anchor. */
    public final void show(AlertDialog dialog, View anchor) {
        replaceActive(dialog);
        // Set before show, so even an immediate dismiss clears the active dialog and its session.
        dialog.setOnDismissListener(new DialogDismissListener(this, dialog, anchor));
        activeDialog = dialog;
        dialog.show();
    }

    /** Closes the dialog shown before this one, with its session. */
    private void replaceActive(AlertDialog dialog) {
        AlertDialog previous = activeDialog;
        // Showing the same dialog again must not close its own session.
        if (previous != null && previous != dialog) {
            // The replaced dialog's own dismiss listener no longer sees it as active, so its
            // session is closed here.
            closeSession();
            // Already-dismissed dialogs are skipped, so their dismiss listener does not run a
            // second time.
            if (previous.isShowing()) previous.dismiss();
        }
    }

    /** A dialog with a title, the given content and a "关闭" button, shown as the active one. */
    private AlertDialog showClosable(String title, View content, View anchor) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(content)
                .setNegativeButton("关闭", null)
                .create();
        show(dialog, anchor);
        return dialog;
    }

    public final TextView createKey(String text) {
        TextView key = new TextView(activity);
        key.setText(text);
        key.setTextSize(18.0f);
        key.setTextColor(Theme.TEXT_PRIMARY);
        key.setGravity(Gravity.CENTER);
        key.setSingleLine(true);
        key.setEllipsize(TextUtils.TruncateAt.END);
        key.setFocusable(true);
        key.setClickable(true);
        key.setBackground(Theme.rounded(Theme.INSTANCE, activity, Theme.SURFACE_VARIANT, 0, 8));
        // The background is rebuilt on every focus change, which is how a focused key shows on a
        // remote-driven screen.
        key.setOnFocusChangeListener((view, focused) -> view.setBackground(Theme.rounded(Theme.INSTANCE, activity,
                focused ? Theme.ACCENT : Theme.SURFACE_VARIANT, focused ? Theme.TEXT_PRIMARY : 0, 8)));
        return key;
    }

    private void closeSession() {
        Object session = activeSession;
        // Cleared before closing, so each session is closed at most once even if close calls back
        // in here.
        activeSession = null;
        // Also false for null, so having no session is a no-op.
        if (session instanceof java.io.Closeable) {
            try {
                ((java.io.Closeable) session).close();
            } catch (java.io.IOException ignored) {
                // A session that fails to close has already stopped serving.
            }
        }
    }

    private LinearLayout createContainer() {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(dp(20), dp(12), dp(20), dp(12));
        return container;
    }
}
