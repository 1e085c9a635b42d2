package app.catalog;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.player2.MessageTask;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Backup and restore over the LAN. GET / gives a page with the download link and an upload form;
 * GET /backup.json downloads the library backup handed in at start; POST with a backup file parses
 * it into QrData and hands it to onData (the TV then asks before merging); anything that is not a
 * backup is refused with a message. The accept loop is MessageTask kind 3 on its own thread; the
 * session lives at most five minutes.
 */
public final class RestoreSession implements Closeable {
    /**
     * Measured against System.nanoTime, so changing the TV's wall clock neither shortens nor
     * stretches the session.
     */
    public static final long LIFETIME_NANOS = TimeUnit.MINUTES.toNanos(5);
    /** A full library (500 favorites, 200 records with descriptions) stays well below this. */
    public static final int MAX_UPLOAD = 8 * 1024 * 1024;

    public final String backupJson;
    public final ServerSocket serverSocket;
    public final String url;
    public final long deadlineNanos;
    /** Set by close() or finish(); ends the accept loop. */
    public final AtomicBoolean closed = new AtomicBoolean();
    /** The connection being served, so close() can cut a slow upload short. */
    public volatile Socket activeSocket;
    public final Function1 onData;
    public final Function0 onExpired;

    /**
     * backupJson is Library.backupJson() taken on the main thread; host is the LAN address to
     * serve on, or null/blank for the TV's own. Throws when no server socket can be opened.
     */
    public RestoreSession(String backupJson, String host, Function1 onData, Function0 onExpired) throws IOException {
        this.backupJson = backupJson;
        this.onData = onData;
        this.onExpired = onExpired;
        this.serverSocket = LanHttp.open(host);
        this.url = LanHttp.urlOf(serverSocket);
        // Taken after the socket is open, so the full five minutes count from when the address can
        // be served.
        this.deadlineNanos = System.nanoTime() + LIFETIME_NANOS;
        // Started last, so the loop only ever sees a session whose fields are all assigned.
        LanHttp.startLoop(new MessageTask(3, (Object) this), "hongguotv-backup-restore");
    }

    /**
     * Answers each connection once: every branch writes exactly one response and returns.
     */
    public final void handleConnection(Socket socket) throws IOException {
        LanHttp.Request request;
        try {
            // The body is capped at MAX_UPLOAD; a failed or oversized read gets a 400 with the
            // home page and the error text.
            request = LanHttp.read(socket, MAX_UPLOAD);
        } catch (IOException e) {
            LanHttp.respondHtml(socket, 400, homePage(String.valueOf(e.getMessage())));
            return;
        }
        if ("GET".equals(request.method) || "HEAD".equals(request.method)) {
            if ("/backup.json".equals(request.path) || "/backup".equals(request.path)) {
                // Stamped to the minute in the TV's default time zone; Locale.ROOT keeps the
                // digits ASCII whatever the device language.
                String name = "hongguotv-backup-" + new SimpleDateFormat("yyyyMMdd-HHmm", Locale.ROOT).format(new Date()) + ".json";
                LanHttp.respond(socket, 200, "application/json; charset=utf-8", backupJson.getBytes(StandardCharsets.UTF_8),
                        "Content-Disposition: attachment; filename=\"" + name + "\"\r\n");
                return;
            }
            if ("/".equals(request.path) || "/index.html".equals(request.path)) {
                LanHttp.respondHtml(socket, 200, homePage(null));
                return;
            }
            LanHttp.respondHtml(socket, 404, homePage("页面不存在"));
            return;
        }
        if (!"POST".equals(request.method)) {
            LanHttp.respondHtml(socket, 405, homePage("不支持的请求"));
            return;
        }
        // A form upload carries the file as its first part; a request without parts is parsed as a
        // raw body.
        byte[] part = LanHttp.firstPart(request);
        String text = new String(part != null ? part : request.body, StandardCharsets.UTF_8);
        QrData data;
        try {
            data = QrData.parse(text);
        } catch (IllegalArgumentException e) {
            LanHttp.respondHtml(socket, 400, homePage("无法恢复：" + e.getMessage()));
            return;
        }
        // Checked after parsing, because the TV side may close while a slow upload is still being
        // read; onData then never fires.
        if (closed.get()) {
            LanHttp.respondHtml(socket, 400, homePage("电视上的恢复窗口已关闭"));
            return;
        }
        // Runs on the thread serving the connection, not on the main thread.
        onData.invoke(data);
        LanHttp.respondHtml(socket, 200, LanHttp.page("备份与恢复",
                "<p>已收到备份（" + LanHttp.escape(data.describe()) + "），请在电视上确认恢复。</p>"));
    }

    private static String homePage(String message) {
        return LanHttp.page("备份与恢复",
                "<p><a href=\"/backup.json\" download>下载本机记录备份</a></p>"
                        + "<form method=\"post\" action=\"/\" enctype=\"multipart/form-data\">"
                        + "<p>选择备份文件恢复到电视：</p>"
                        + "<input type=\"file\" name=\"backup\" accept=\".json,application/json\">"
                        + "<button type=\"submit\">上传并恢复</button></form>"
                        + (message == null ? "" : "<p class=\"msg\">" + LanHttp.escape(message) + "</p>"));
    }

    /** The loop ended by its deadline (or an error) while still open: close, then report expiry. */
    public final void finish() {
        // Whichever of finish and close sets the flag first wins, so expiry is reported at most
        // once and never after close.
        if (closed.getAndSet(true)) {
            return;
        }
        closeSockets();
        onExpired.invoke();
    }

    /** Ends the session without an expiry notice. Safe to call twice. */
    @Override
    public final void close() {
        // No guard needed: closing the sockets a second time is harmless.
        closed.set(true);
        closeSockets();
    }

    private void closeSockets() {
        try {
            // Closing the server socket wakes a blocked accept, so the loop can see the flag and
            // stop.
            serverSocket.close();
        } catch (IOException ignored) {
            // the socket is going away either way
        }
        // Read once, since the volatile field can change between the null check and the close.
        Socket socket = activeSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // the loop closes it too
            }
        }
    }
}
