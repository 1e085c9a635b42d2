package app.catalog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The little HTTP/1.1 the two LAN sessions (phone input, backup/restore) speak: one request per
 * connection, read with a size cap, answered and closed. Phones on the same network open the
 * session's url from its QR code.
 */
public final class LanHttp {
    /** accept() returns at least this often, so the session loop sees cancel and deadline. */
    public static final int ACCEPT_TIMEOUT_MS = 1000;
    /**
     * The header block, request line included, may be at most 16 KiB.
     */
    private static final int MAX_HEADER_BYTES = 16 * 1024;

    private LanHttp() {
    }

    /** One parsed request. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * The address to serve on: the given host when it is set, else the first site-local IPv4
     * address of an interface that is up, else any other IPv4 address, else loopback.
     */
    public static InetAddress lanAddress(String host) throws IOException {
        if (host != null && !host.trim().isEmpty()) {
            return InetAddress.getByName(host.trim());
        }
        InetAddress fallback = null;
        for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!network.isUp() || network.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(network.getInetAddresses())) {
                if (!(address instanceof Inet4Address) || address.isLoopbackAddress() || address.isLinkLocalAddress()) {
                    continue;
                }
                if (address.isSiteLocalAddress()) {
                    return address;
                }
                if (fallback == null) {
                    fallback = address;
                }
            }
        }
        if (fallback != null) {
            return fallback;
        }
        // A machine with no network but loopback (a test host): this machine's own browser can
        // still reach the session.
        return InetAddress.getLoopbackAddress();
    }

    /** A server socket on a free port of lanAddress(host), with the accept timeout set. */
    public static ServerSocket open(String host) throws IOException {
        // Port 0 lets the system pick a free port; the backlog is 8 pending connections.
        ServerSocket serverSocket = new ServerSocket(0, 8, lanAddress(host));
        // accept() then throws SocketTimeoutException after a second with no connection.
        serverSocket.setSoTimeout(ACCEPT_TIMEOUT_MS);
        return serverSocket;
    }

    /** Runs a session's accept loop on its own daemon thread, so it never keeps the app alive. */
    public static void startLoop(Runnable loop, String name) {
        Thread thread = new Thread(loop, name);
        thread.setDaemon(true);
        thread.start();
    }

    public static String urlOf(ServerSocket serverSocket) {
        InetAddress address = serverSocket.getInetAddress();
        String host = address.getHostAddress();
        // An IPv6 literal must be bracketed in a URL.
        if (host.indexOf(':') >= 0) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + serverSocket.getLocalPort() + "/";
    }

    /**
     * Reads one request; the body (Content-Length only) may be at most maxBody bytes. Throws
     * IOException for a malformed or oversized request.
     */
    public static Request read(Socket socket, int maxBody) throws IOException {
        InputStream input = socket.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            // Read a byte at a time so nothing past the blank line is consumed and the body stays
            // in the stream.
            int b = input.read();
            if (b < 0) {
                throw new IOException("连接提前关闭");
            }
            head.write(b);
            if (head.size() > MAX_HEADER_BYTES) {
                throw new IOException("请求头过大");
            }
            // Counts the bytes of the blank line "\r\n\r\n" that ends the header block.
            if ((matched % 2 == 0 && b == '\r') || (matched % 2 == 1 && b == '\n')) {
                matched++;
            } else {
                // A stray '\r' restarts the count at 1, so "\r\r\n\r\n" still ends the head; any
                // other byte resets it to 0.
                matched = b == '\r' ? 1 : 0;
            }
        }
        // ISO-8859-1 maps each byte to one char, so no header byte is lost in decoding.
        String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
        // Only method and path are required; the HTTP version is not checked.
        String[] requestLine = lines[0].split(" ");
        if (requestLine.length < 2) {
            throw new IOException("请求行无效");
        }
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            // Lines with no name before the colon are skipped; names are lowercased so header() is
            // case-insensitive.
            if (colon > 0) {
                // A repeated header keeps its last value.
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
            }
        }
        // Without Content-Length the body is empty; a chunked body is not read.
        int length = 0;
        String lengthHeader = headers.get("content-length");
        if (lengthHeader != null) {
            try {
                length = Integer.parseInt(lengthHeader);
            } catch (NumberFormatException e) {
                throw new IOException("Content-Length 无效");
            }
        }
        // A negative length is rejected along with an oversized one.
        if (length < 0 || length > maxBody) {
            throw new IOException("内容过大");
        }
        byte[] body = new byte[length];
        int offset = 0;
        while (offset < length) {
            // read may return fewer bytes than asked, so this loops until the body is full or the
            // stream ends.
            int read = input.read(body, offset, length - offset);
            if (read < 0) {
                throw new IOException("内容不完整");
            }
            offset += read;
        }
        String path = requestLine[1];
        int query = path.indexOf('?');
        if (query >= 0) {
            // The query string is dropped; form fields come from the body only.
            path = path.substring(0, query);
        }
        return new Request(requestLine[0].toUpperCase(Locale.ROOT), path, headers, body);
    }

    /** Writes a complete response and flushes it; the caller closes the socket. */
    public static void respond(Socket socket, int code, String contentType, byte[] body, String extraHeaders) throws IOException {
        String reason = code == 200 ? "OK" : code == 400 ? "Bad Request" : code == 404 ? "Not Found"
                : code == 405 ? "Method Not Allowed" : code == 413 ? "Payload Too Large" : "Error";
        // extraHeaders is inserted as is, so each of its lines must end in "\r\n".
        String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Cache-Control: no-store\r\n"
                + (extraHeaders == null ? "" : extraHeaders)
                + "Connection: close\r\n\r\n";
        OutputStream output = socket.getOutputStream();
        output.write(head.getBytes(StandardCharsets.ISO_8859_1));
        output.write(body);
        output.flush();
    }

    public static void respondHtml(Socket socket, int code, String html) throws IOException {
        respond(socket, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    /** A whole small page around body, readable on a phone. */
    public static String page(String title, String body) {
        return "<!doctype html><html lang=\"zh-CN\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + escape(title) + "</title><style>"
                + "body{font-family:sans-serif;margin:24px;background:#111;color:#eee}"
                + "input,button{font-size:18px;padding:10px;margin:6px 0;width:100%;box-sizing:border-box}"
                + "a{color:#ff8a5b}.msg{margin-top:12px;color:#ffb38a}"
                + "</style></head><body><h2>" + escape(title) + "</h2>" + body + "</body></html>";
    }

    /**
     * Quotes are escaped too, so the text can sit inside a quoted attribute as well as in element
     * content.
     */
    public static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /** One field of an application/x-www-form-urlencoded body, or null when absent. */
    public static String formField(String body, String name) {
        // An empty body splits into one empty key, which matches only an empty name.
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            if (decode(key).equals(name)) {
                // A field without "=" gives "" rather than null.
                return eq >= 0 ? decode(pair.substring(eq + 1)) : "";
            }
        }
        return null;
    }

    private static String decode(String text) {
        try {
            // URLDecoder turns '+' into a space; text it cannot decode comes back unchanged.
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * The content of the first file part (or, without a file, the first part) of a
     * multipart/form-data body; null when the body is not multipart.
     */
    public static byte[] firstPart(Request request) {
        String type = request.header("content-type");
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            return null;
        }
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        // Skips the 9 characters of "boundary=".
        String boundary = type.substring(at + 9).trim();
        int semicolon = boundary.indexOf(';');
        if (semicolon >= 0) {
            boundary = boundary.substring(0, semicolon);
        }
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() >= 2) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        // ISO-8859-1 maps each byte to one char, so indexes found in the text are byte offsets.
        String text = new String(request.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        byte[] first = null;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length();
            // "--" right after the delimiter marks the closing one, which ends the parts.
            if (text.startsWith("--", headersStart)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (headersEnd < 0) {
                break;
            }
            // A part ends at the CRLF before the next delimiter; that CRLF is not part of its
            // content.
            int next = text.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String partHeaders = text.substring(headersStart, headersEnd).toLowerCase(Locale.ROOT);
            byte[] content = new byte[next - (headersEnd + 4)];
            System.arraycopy(request.body, headersEnd + 4, content, 0, content.length);
            // The first part with a filename wins at once; otherwise the first part found is kept.
            if (partHeaders.contains("filename=")) {
                return content;
            }
            if (first == null) {
                first = content;
            }
            // Skips that CRLF, so start points at the next delimiter.
            start = next + 2;
        }
        return first;
    }
}
