/*
 * Stand-in: the web server under the app's back end and the licence server (the real servers are
 * not reachable here). A small HTTP/1.1 server on 127.0.0.1 with the websocket upgrade (RFC 6455)
 * that okhttp's WebSocket client speaks. Used by Backend and LicenceServer.
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class HttpCore {

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** Websocket events; called on the connection's own thread. */
    public interface SocketHandler {
        void onText(WebSocket socket, String text);

        void onClose(WebSocket socket);
    }

    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static class Response {
        public final int status;
        public final String type;
        public final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response text(int status, String type, String text) {
            return new Response(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static class WebSocket {
        public final Request request;
        private final Socket socket;
        private final OutputStream out;

        WebSocket(Request request, Socket socket, OutputStream out) {
            this.request = request;
            this.socket = socket;
            this.out = out;
        }

        public synchronized boolean send(String text) {
            return frame(0x1, text.getBytes(StandardCharsets.UTF_8));
        }

        public synchronized void close() {
            frame(0x8, new byte[]{0x03, (byte) 0xE8});
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        // Frames from the server are not masked.
        synchronized boolean frame(int opcode, byte[] payload) {
            try {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                b.write(0x80 | opcode);
                if (payload.length < 126) {
                    b.write(payload.length);
                } else if (payload.length < 65536) {
                    b.write(126);
                    b.write(payload.length >> 8);
                    b.write(payload.length);
                } else {
                    b.write(127);
                    for (int i = 7; i >= 0; i--) {
                        b.write((int) ((long) payload.length >> (8 * i)));
                    }
                }
                b.write(payload);
                out.write(b.toByteArray());
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    private final Handler handler;
    private final SocketHandler socketHandler;
    private ServerSocket serverSocket;
    private final java.util.Set<Socket> open = java.util.Collections.synchronizedSet(new java.util.HashSet<Socket>());

    public HttpCore(Handler handler, SocketHandler socketHandler) {
        this.handler = handler;
        this.socketHandler = socketHandler;
    }

    /** Binds 127.0.0.1:port (0 = any free port) and serves on daemon threads. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket s = serverSocket.accept();
                        open.add(s);
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "http-" + s.getPort());
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "http-accept-" + serverSocket.getLocalPort());
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Closes the listening socket and every open connection. */
    public void stop() {
        try {
            serverSocket.close();
            synchronized (open) {
                for (Socket s : open) {
                    s.close();
                }
            }
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                Request r = readHead(in);
                if (r == null) {
                    return;
                }
                if ("websocket".equalsIgnoreCase(r.header("upgrade")) && socketHandler != null) {
                    webSocket(r, socket, in, out);
                    return;
                }
                if ("100-continue".equalsIgnoreCase(r.header("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                r.body = readBody(in, r);
                Response res;
                try {
                    res = handler.handle(r);
                } catch (Exception e) {
                    res = Response.text(500, "application/json;charset=utf-8",
                            "{\"code\":\"500\",\"msg\":\"" + String.valueOf(e).replace("\"", "'") + "\"}");
                }
                String head = "HTTP/1.1 " + res.status + " " + reason(res.status) + "\r\n"
                        + "Content-Type: " + res.type + "\r\n"
                        + "Content-Length: " + res.body.length + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(res.body);
                out.flush();
                if ("close".equalsIgnoreCase(r.header("connection"))) {
                    return;
                }
            }
        } catch (IOException ignored) {
        } finally {
            open.remove(s);
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 404:
                return "Not Found";
            default:
                return "Status";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Request readHead(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            return null;
        }
        Request r = new Request();
        r.method = parts[0];
        String target = parts[1];
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int e = pair.indexOf('=');
                String k = e < 0 ? pair : pair.substring(0, e);
                String v = e < 0 ? "" : pair.substring(e + 1);
                r.query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int c = line.indexOf(':');
            if (c > 0) {
                r.headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
            }
        }
        return r;
    }

    private static byte[] readBody(InputStream in, Request r) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(r.header("transfer-encoding"))) {
            while (true) {
                String size = readLine(in);
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                    }
                    break;
                }
                b.write(readFully(in, n));
                readLine(in);
            }
        } else if (r.header("content-length") != null) {
            b.write(readFully(in, Integer.parseInt(r.header("content-length"))));
        }
        return b.toByteArray();
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int k = in.read(buf, off, n - off);
            if (k < 0) {
                throw new IOException("connection closed");
            }
            off += k;
        }
        return buf;
    }

    private void webSocket(Request r, Socket socket, InputStream in, OutputStream out) throws IOException {
        String accept;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1.digest((r.header("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11")
                    .getBytes(StandardCharsets.ISO_8859_1));
            accept = Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        WebSocket ws = new WebSocket(r, socket, out);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            while (true) {
                int b0 = in.read();
                int b1 = in.read();
                if (b0 < 0 || b1 < 0) {
                    return;
                }
                int opcode = b0 & 0x0F;
                long len = b1 & 0x7F;
                if (len == 126) {
                    len = ((in.read() & 0xFF) << 8) | (in.read() & 0xFF);
                } else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) {
                        len = (len << 8) | (in.read() & 0xFF);
                    }
                }
                byte[] mask = (b1 & 0x80) != 0 ? readFully(in, 4) : null;
                byte[] payload = readFully(in, (int) len);
                if (mask != null) {
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                }
                if (opcode == 0x8) {
                    ws.frame(0x8, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    return;
                } else if (opcode == 0x9) {
                    ws.frame(0xA, payload);
                } else if (opcode == 0x1 || opcode == 0x0) {
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        String text = new String(message.toByteArray(), StandardCharsets.UTF_8);
                        message.reset();
                        socketHandler.onText(ws, text);
                    }
                }
            }
        } finally {
            socketHandler.onClose(ws);
        }
    }
}
