package app.catalog;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.player2.MessageTask;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Phone input over the LAN: a small HTTP server on the TV's LAN address whose page has one text
 * field. A title posted from the phone goes to onTitle (trimmed); the session lives at most five
 * minutes. Its accept loop is MessageTask kind 4 on its own thread, started by the constructor.
 */
public final class QrSession implements Closeable {
    /**
     * 5 minutes is 300,000,000,000 ns.
     */
    public static final long LIFETIME_NANOS = TimeUnit.MINUTES.toNanos(5);
    /** PageLoader accepts search words up to this length. */
    public static final int MAX_TITLE_LENGTH = 80;
    /**
     * 16 × 1024 = 16,384 bytes, passed to LanHttp.read as the body cap.
     */
    private static final int MAX_BODY = 16 * 1024;

    public final ServerSocket serverSocket;
    public final String url;
    /** On System.nanoTime, so a wall-clock change neither extends nor cuts the session. */
    public final long deadlineNanos;
    /** Set once a title was handed over; the loop then ends without an expiry notice. */
    public final AtomicBoolean finished = new AtomicBoolean();
    /** Set by close(); ends the accept loop. */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final Function1 onTitle;
    public final Function0 onExpired;

    /**
     * host is the LAN address to serve on, or null/blank to pick the TV's own. Throws when no
     * server socket can be opened, which the dialog shows as a start failure.
     */
    public QrSession(String host, Function1 onTitle, Function0 onExpired) throws IOException {
        this(host, onTitle, onExpired, LIFETIME_NANOS);
    }

    /** The same with another lifetime (e.g. a short one to see the expiry). */
    public QrSession(String host, Function1 onTitle, Function0 onExpired, long lifetimeNanos) throws IOException {
        this.onTitle = onTitle;
        this.onExpired = onExpired;
        // If open throws, nothing has started yet, so there is no loop or socket to clean up.
        this.serverSocket = LanHttp.open(host);
        this.url = LanHttp.urlOf(serverSocket);
        this.deadlineNanos = System.nanoTime() + lifetimeNanos;
        // Started last, so the loop thread finds every field of this session already set.
        LanHttp.startLoop(new MessageTask(4, (Object) this), "hongguotv-phone-input");
    }

    /** GET gives the input page; POST hands the trimmed title over or answers why it was refused. */
    public final void handleConnection(Socket socket) throws IOException {
        LanHttp.Request request;
        try {
            request = LanHttp.read(socket, MAX_BODY);
        } catch (IOException e) {
            // The exception text goes into HTML and is therefore escaped; String.valueOf turns a
            // null message into "null".
            LanHttp.respondHtml(socket, 400, LanHttp.page("手机输入", "<p class=\"msg\">" + LanHttp.escape(String.valueOf(e.getMessage())) + "</p>"));
            return;
        }
        // HEAD is answered like GET.
        if ("GET".equals(request.method) || "HEAD".equals(request.method)) {
            if (!"/".equals(request.path) && !"/index.html".equals(request.path)) {
                LanHttp.respondHtml(socket, 404, LanHttp.page("手机输入", "<p>页面不存在，<a href=\"/\">返回</a></p>"));
                return;
            }
            LanHttp.respondHtml(socket, 200, formPage(null));
            return;
        }
        if (!"POST".equals(request.method)) {
            LanHttp.respondHtml(socket, 405, formPage("不支持的请求"));
            return;
        }
        String body = request.bodyText();
        String type = request.header("content-type");
        // startsWith lets a "; charset=..." suffix still match; any other content type takes the
        // whole body as the title.
        String title = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? LanHttp.formField(body, "title") : body;
        title = title == null ? "" : title.trim();
        if (title.isEmpty()) {
            LanHttp.respondHtml(socket, 400, formPage("请输入剧名后再发送"));
            return;
        }
        // Checked here as well as by the page's maxlength, because a post need not come from the
        // page; length counts UTF-16 chars.
        if (title.length() > MAX_TITLE_LENGTH) {
            LanHttp.respondHtml(socket, 400, formPage("剧名太长，最多 " + MAX_TITLE_LENGTH + " 个字"));
            return;
        }
        // Checked after validation: a valid title that arrives after close() is refused, not
        // delivered.
        if (cancelled.get()) {
            LanHttp.respondHtml(socket, 400, formPage("电视上的输入窗口已关闭"));
            return;
        }
        // Set before onTitle runs, so the loop ends without an expiry notice even while onTitle is
        // still working.
        finished.set(true);
        onTitle.invoke(title);
        LanHttp.respondHtml(socket, 200, LanHttp.page("手机输入",
                "<p>已发送到电视：" + LanHttp.escape(title) + "</p><p><a href=\"/\">再输入一个</a></p>"));
    }

    private static String formPage(String message) {
        return LanHttp.page("发送剧名到电视",
                "<form method=\"post\" action=\"/\" accept-charset=\"utf-8\">"
                        + "<input name=\"title\" maxlength=\"" + MAX_TITLE_LENGTH + "\" placeholder=\"输入剧名\" autofocus>"
                        + "<button type=\"submit\">发送到电视</button></form>"
                        + (message == null ? "" : "<p class=\"msg\">" + LanHttp.escape(message) + "</p>"));
    }

    /** Ends the session: the accept loop stops and no expiry is reported. Safe to call twice. */
    @Override
    public final void close() {
        // Set before the socket closes: closing makes a blocked accept throw, and by then the flag
        // already shows a cancel.
        cancelled.set(true);
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // the socket is going away either way
        }
    }
}
