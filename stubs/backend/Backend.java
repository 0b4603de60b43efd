/*
 * Stand-in: the app's back end (the server under the pref "baseUrl" and the upload, use-count and
 * websocket addresses the page hands in), which cannot be reached here. It keeps its data in memory
 * and computes each answer from the request: gesture password per account and device with the
 * lock-out, tokens, refresh token, seal list and seal permission, use counts, photo and video
 * upload, file download, remote confirmation (notice, cancel, result poll) and the websocket on
 * which the confirmer's answer arrives. The person on the other side (the remote confirmer, the
 * web page's login and seal data) is played through commands: lines on standard input, or
 * command(String) when run in-process. "help" lists them.
 *
 * java: Backend.start(0) -> port(), command("..."), stop().  Command line: Backend <port>
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Backend {

    public static final String GESTURE_ROUSE = "/user/admin/checkGesturePasswordRouse";
    public static final String GESTURE_CORRECT = "/user/admin/checkGesturePasswordCorrect";
    public static final String REFRESH_TOKEN = "/user/admin/getRefreshToken";
    public static final String DOWNLOAD = "/user/api/console/base/downloadFile";
    /** BaseAPI.getInternetPermission() */
    public static final String SEAL_PERMISSION = "/seal/permission";
    /** BaseAPI.getMORESEAL() without its query */
    public static final String SEAL_LIST = "/seal/list";
    /** addresses the page hands in: paramObj url, uploadUrl / uploadPhotoUrl, uploadVideo, webSocketUrl */
    public static final String USE_COUNT = "/usecount/update";
    public static final String UPLOAD_PHOTO = "/upload/photo";
    public static final String UPLOAD_VIDEO = "/upload/video";
    public static final String WEBSOCKET = "/websocket";

    /** failed gesture checks until the lock-out, and its length */
    public static final int GESTURE_MAX_FAILURES = 5;
    public static final int GESTURE_LOCK_SECONDS = 300;
    /** how long a remote notice waits for the confirmer; how long a cancelled one blocks a new one */
    public static final int NOTICE_SECONDS = 300;
    public static final int CANCEL_BLOCK_SECONDS = 60;

    static final String JSON = "application/json;charset=utf-8";

    static class Gesture {
        String password;
        int failures;
        long lockedUntil;
    }

    static class Seal {
        String sealId, applyCode, name, maker, serialNumber, instrumentSn, imgPath;
        int applyTimes, usedTimes, normalUsed, crossUsed, batchUsed;
        boolean cross = true, batch = true;

        int surplus() {
            return applyTimes < 0 ? applyTimes : Math.max(0, applyTimes - usedTimes);
        }

        boolean exhausted() {
            return applyTimes >= 0 && usedTimes >= applyTimes;
        }
    }

    /** state: 0 pending, 1 decided (result 1 approved / 0 refused), 3 cancelled */
    static class Notice {
        String businessId, sealId, type, account;
        int state, result, alreadySeal;
        long since;
        boolean delivered;
    }

    static class StoredFile {
        String type;
        byte[] bytes;
    }

    private final HttpCore http;
    private final PrintStream log;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<String>> accounts = new LinkedHashMap<>();
    private final Map<String, Gesture> gestures = new LinkedHashMap<>();
    private final Map<String, Seal> seals = new LinkedHashMap<>();
    private final Map<String, Notice> notices = new LinkedHashMap<>();
    private final Map<String, List<HttpCore.WebSocket>> sockets = new HashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final List<String> uses = new ArrayList<>();
    private int uploads;

    public Backend(PrintStream log) {
        this.log = log;
        this.http = new HttpCore(new HttpCore.Handler() {
            @Override
            public HttpCore.Response handle(HttpCore.Request request) throws Exception {
                return Backend.this.handle(request);
            }
        }, new HttpCore.SocketHandler() {
            @Override
            public void onText(HttpCore.WebSocket socket, String text) {
                socketText(socket, text);
            }

            @Override
            public void onClose(HttpCore.WebSocket socket) {
                socketClosed(socket);
            }
        });
    }

    /** Starts on 127.0.0.1:port (0 = any free port), logging to System.out. */
    public static Backend start(int port) throws java.io.IOException {
        return start(port, System.out);
    }

    public static Backend start(int port, PrintStream log) throws java.io.IOException {
        Backend b = new Backend(log);
        b.http.start(port);
        return b;
    }

    public int port() {
        return http.port();
    }

    /** "http://127.0.0.1:<port>", the value for the pref baseUrl */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop();
        synchronized (this) {
            for (List<HttpCore.WebSocket> list : sockets.values()) {
                for (HttpCore.WebSocket ws : list) {
                    ws.close();
                }
            }
            sockets.clear();
        }
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on " + b.baseUrl() + "  (pref baseUrl = " + b.baseUrl() + ")");
        System.out.println("upload " + b.baseUrl() + UPLOAD_PHOTO + "  video " + b.baseUrl() + UPLOAD_VIDEO
                + "  use count " + b.baseUrl() + USE_COUNT + "  websocket ws://127.0.0.1:" + b.port() + WEBSOCKET);
        System.out.println("type help for the commands");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                System.out.println(b.command(line));
            }
        }
        // Standard input closed: keep serving until the process is ended.
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- commands

    public synchronized String command(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "login": {
                    List<String> perms = new ArrayList<>();
                    if (a.length > 2) {
                        for (String p : a[2].split(",")) {
                            perms.add(p);
                        }
                    }
                    accounts.put(a[1], perms);
                    return "token " + a[1] + " " + issueToken(a[1]);
                }
                case "kick": {
                    int n = 0;
                    for (java.util.Iterator<Map.Entry<String, String>> it = tokens.entrySet().iterator(); it.hasNext(); ) {
                        if (it.next().getValue().equals(a[1])) {
                            it.remove();
                            n++;
                        }
                    }
                    return "kicked " + a[1] + " (" + n + " tokens)";
                }
                case "gesture": {
                    Gesture g = new Gesture();
                    g.password = a[3];
                    gestures.put(a[1] + "\n" + a[2], g);
                    if (!accounts.containsKey(a[1])) {
                        accounts.put(a[1], new ArrayList<String>());
                    }
                    return "gesture set for " + a[1] + " on " + a[2];
                }
                case "seal":
                    return addSeal(a);
                case "approve":
                case "refuse":
                    return decide(a[1], a[0].equals("approve"));
                case "state":
                    return state();
                case "help":
                    return "login <account> [perm,perm]    issue a token (the page's login)\n"
                            + "kick <account>                  revoke its tokens (logged in elsewhere: 401)\n"
                            + "gesture <account> <facilityId> <password>   set the gesture password\n"
                            + "seal <sealId> [applyCode=] [times=] [name=] [maker=] [sn=] [instrument=] [cross=0|1] [batch=0|1]\n"
                            + "approve <businessId> | refuse <businessId>  the remote confirmer's answer\n"
                            + "state                           print accounts, gestures, seals, notices, files";
                default:
                    return "unknown command: " + a[0] + " (help)";
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return "bad arguments: " + line + " (help)";
        } catch (java.io.IOException e) {
            return "failed: " + e;
        }
    }

    private String issueToken(String account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    private String addSeal(String[] a) throws java.io.IOException {
        Seal s = seals.containsKey(a[1]) ? seals.get(a[1]) : new Seal();
        s.sealId = a[1];
        if (s.applyCode == null) {
            s.applyCode = a[1];
            s.name = a[1];
            s.applyTimes = 10;
        }
        for (int i = 2; i < a.length; i++) {
            int e = a[i].indexOf('=');
            String k = a[i].substring(0, Math.max(e, 0));
            String v = a[i].substring(e + 1);
            switch (k) {
                case "applyCode": s.applyCode = v; break;
                case "times": s.applyTimes = Integer.parseInt(v); break;
                case "name": s.name = v; break;
                case "maker": s.maker = v; break;
                case "sn": s.serialNumber = v; break;
                case "instrument": s.instrumentSn = v; break;
                case "cross": s.cross = v.equals("1"); break;
                case "batch": s.batch = v.equals("1"); break;
                default: return "unknown seal field: " + a[i];
            }
        }
        if (s.imgPath == null) {
            // the seal's picture: a solid red square
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0xD32F2F));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            s.imgPath = "seal/" + s.sealId + ".png";
            store(s.imgPath, "image/png", png.toByteArray());
        }
        seals.put(s.sealId, s);
        return "seal " + s.sealId + " applyCode=" + s.applyCode + " times=" + s.applyTimes + " used=" + s.usedTimes
                + " image=" + s.imgPath;
    }

    private String decide(String businessId, boolean approve) {
        Notice n = notices.get(businessId);
        if (n == null || n.state != 0) {
            return "no pending notice " + businessId;
        }
        n.state = 1;
        n.result = approve ? 1 : 0;
        n.alreadySeal = 0;
        n.delivered = false;
        return (approve ? "approved " : "refused ") + businessId + ", sent to " + deliver(n) + " socket(s)";
    }

    /** Sends a decided notice to the sockets registered for it; returns how many took it. */
    private int deliver(Notice n) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", n.result == 1 ? "远程用印已同意" : "远程用印已拒绝");
        o.addProperty("businessId", n.businessId);
        o.addProperty("operateResult", n.result);
        int sent = 0;
        List<HttpCore.WebSocket> list = sockets.get(n.businessId);
        if (list != null) {
            for (HttpCore.WebSocket ws : list) {
                if (ws.send(o.toString())) {
                    sent++;
                }
            }
        }
        if (sent > 0) {
            n.delivered = true;
        }
        return sent;
    }

    private String state() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : accounts.entrySet()) {
            int n = 0;
            for (String acc : tokens.values()) {
                if (acc.equals(e.getKey())) {
                    n++;
                }
            }
            sb.append("account ").append(e.getKey()).append(" tokens=").append(n).append(" permissions=")
                    .append(e.getValue()).append('\n');
        }
        for (Map.Entry<String, Gesture> e : gestures.entrySet()) {
            Gesture g = e.getValue();
            sb.append("gesture ").append(e.getKey().replace('\n', ' ')).append(" failures=").append(g.failures)
                    .append(" locked=").append(g.lockedUntil > System.currentTimeMillis()).append('\n');
        }
        for (Seal s : seals.values()) {
            sb.append("seal ").append(s.sealId).append(" applyCode=").append(s.applyCode).append(" times=")
                    .append(s.applyTimes).append(" used=").append(s.usedTimes).append(" normal=").append(s.normalUsed)
                    .append(" cross=").append(s.crossUsed).append(" batch=").append(s.batchUsed).append('\n');
        }
        for (Notice n : notices.values()) {
            sb.append("notice ").append(n.businessId).append(" state=")
                    .append(n.state == 0 ? "pending" : n.state == 3 ? "cancelled" : n.result == 1 ? "approved" : "refused")
                    .append(" seal=").append(n.sealId).append(" alreadySeal=").append(n.alreadySeal)
                    .append(" sockets=").append(sockets.containsKey(n.businessId) ? sockets.get(n.businessId).size() : 0)
                    .append('\n');
        }
        for (Map.Entry<String, StoredFile> e : files.entrySet()) {
            sb.append("file ").append(e.getKey()).append(' ').append(e.getValue().bytes.length).append(" bytes\n");
        }
        for (String u : uses) {
            sb.append("use ").append(u).append('\n');
        }
        return sb.length() == 0 ? "(empty)" : sb.toString().trim();
    }

    // ---------------------------------------------------------------- http

    private static HttpCore.Response reply(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return HttpCore.Response.text(200, JSON, o.toString());
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private synchronized HttpCore.Response handle(HttpCore.Request r) throws Exception {
        log.println("backend: " + r.method + " " + r.path + (r.query.isEmpty() ? "" : " " + r.query));
        String p = r.path;
        if (p.equals(GESTURE_ROUSE) || p.equals(GESTURE_CORRECT)) {
            return gesture(r, p.equals(GESTURE_CORRECT));
        }
        if (p.equals(REFRESH_TOKEN)) {
            return refreshToken(r);
        }
        boolean known = p.equals(DOWNLOAD) || p.equals(SEAL_PERMISSION) || p.equals(SEAL_LIST) || p.equals(USE_COUNT)
                || p.equals(UPLOAD_PHOTO) || p.equals(UPLOAD_VIDEO) || p.startsWith("/sealmgt/s1/usecount/")
                || p.startsWith("/azt-seal-wisdom/s1/usecount/");
        if (!known) {
            return HttpCore.Response.text(404, JSON, "{\"code\":\"404\",\"msg\":\"not found: " + p + "\"}");
        }
        String account = r.header("token") == null ? null : tokens.get(r.header("token"));
        if (account == null) {
            // not logged in, or logged in elsewhere since
            return HttpCore.Response.text(401, JSON, "{\"code\":\"401\",\"msg\":\"401\"}");
        }
        if (p.equals(DOWNLOAD)) {
            StoredFile f = files.get(r.query.get("filePath"));
            return f == null ? HttpCore.Response.text(404, JSON, "{\"code\":\"1\",\"msg\":\"文件不存在\"}")
                    : new HttpCore.Response(200, f.type, f.bytes);
        }
        if (p.equals(SEAL_LIST)) {
            return sealList(r.query.get("applyCode"));
        }
        if (p.equals(UPLOAD_VIDEO)) {
            return uploadVideo(r);
        }
        if (p.endsWith("/listenerNoticeResult")) {
            return noticeResult(r.query.get("applyCode"));
        }
        if (p.endsWith("/mobileNotice")) {
            return mobileNotice(r.query.get("applyCode"), r.query.get("type"), r.query.get("sealId"), account);
        }
        JsonObject body;
        try {
            JsonElement e = JsonParser.parseString(r.text());
            if (p.equals(UPLOAD_PHOTO)) {
                return uploadPhoto(e);
            }
            body = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return reply("1", "请求格式错误", null);
        }
        if (p.equals(SEAL_PERMISSION)) {
            return sealPermission(body);
        }
        if (p.equals(USE_COUNT)) {
            return useCount(body);
        }
        if (p.endsWith("/updBusinessStatus")) {
            return cancelNotice(body);
        }
        return HttpCore.Response.text(404, JSON, "{\"code\":\"404\",\"msg\":\"not found: " + p + "\"}");
    }

    private HttpCore.Response gesture(HttpCore.Request r, boolean check) {
        JsonObject body;
        try {
            body = JsonParser.parseString(r.text()).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply("1", "请求格式错误", null);
        }
        String account = str(body, "account");
        Gesture g = gestures.get(account + "\n" + str(body, "facilityId"));
        if (!check) {
            // no data here: the reply is read as ParsingBean2 (data a string) and ParsingBean (an object)
            return g == null ? reply("1", "未设置手势密码", null) : reply("0", "已设置手势密码", null);
        }
        if (g == null) {
            return reply("-1", "未设置手势密码", null);
        }
        long now = System.currentTimeMillis();
        if (g.lockedUntil > now) {
            return reply("-2", "手势密码错误次数过多，已锁定", obj("number", g.failures,
                    "remainingDuration", (g.lockedUntil - now + 999) / 1000));
        }
        if (g.lockedUntil != 0) {
            g.lockedUntil = 0;
            g.failures = 0;
        }
        if (g.password.equals(str(body, "gesturePassword"))) {
            g.failures = 0;
            JsonArray perms = new JsonArray();
            for (String s : accounts.get(account)) {
                perms.add(s);
            }
            return reply("0", "手势密码校验成功", obj("token", issueToken(account), "permissions", perms));
        }
        g.failures++;
        if (g.failures >= GESTURE_MAX_FAILURES) {
            g.lockedUntil = now + GESTURE_LOCK_SECONDS * 1000L;
        }
        return reply("-5", "手势密码错误", obj("number", g.failures));
    }

    private HttpCore.Response refreshToken(HttpCore.Request r) {
        String account = r.query.get("account");
        if (account == null || !accounts.containsKey(account)) {
            return reply("-1", "账号不存在", null);
        }
        String token = issueToken(account);
        JsonArray perms = new JsonArray();
        for (String s : accounts.get(account)) {
            perms.add(s);
        }
        log.println("backend: refresh token for " + account + " (cid " + r.query.get("cid") + ")");
        return reply("0", "success", obj("token", token, "refreshToken", token, "permissions", perms));
    }

    private HttpCore.Response sealList(String applyCode) {
        JsonArray list = new JsonArray();
        for (Seal s : seals.values()) {
            if (s.applyCode.equals(applyCode)) {
                JsonArray vos = new JsonArray();
                if (s.serialNumber != null) {
                    vos.add(obj("serialNumber", s.serialNumber));
                }
                list.add(obj("applyCode", s.applyCode, "imgPath", s.imgPath, "usedTimes", s.usedTimes,
                        "sealId", s.sealId, "fileId", s.sealId, "applyTimes", s.applyTimes,
                        "surplusTimes", s.surplus(), "sealName", s.name,
                        "crossUsedTimes", String.valueOf(s.crossUsed), "normalUsedTimes", String.valueOf(s.normalUsed),
                        "batchUsedTimes", String.valueOf(s.batchUsed), "manufacturerCode", s.maker,
                        "instrumentSn", s.instrumentSn, "platformVos", vos));
            }
        }
        return reply("0", list.size() == 0 ? "暂无可用印章" : "获取成功", list);
    }

    private HttpCore.Response sealPermission(JsonObject body) {
        Seal s = seals.get(str(body, "sealId"));
        if (s == null) {
            return reply("-1", "印章不存在", null);
        }
        String applyCode = str(body, "applyCode");
        if (applyCode != null && !applyCode.equals(s.applyCode)) {
            return reply("-1", "无该印章用印权限", null);
        }
        if (s.exhausted()) {
            return reply("-1", "印章剩余次数不足", null);
        }
        return reply("0", "校验通过", null);
    }

    private HttpCore.Response useCount(JsonObject body) {
        String sealId = str(body, "sealId");
        String applyCode = str(body, "applyCode");
        String type = str(body, "type");
        Seal s = sealId != null ? seals.get(sealId) : null;
        if (s == null && sealId == null) {
            for (Seal x : seals.values()) {
                if (x.applyCode.equals(applyCode)) {
                    s = x;
                    break;
                }
            }
        }
        if (s == null || (applyCode != null && !applyCode.equals(s.applyCode))) {
            return reply("-1", "无用印权限", null);
        }
        if ("1".equals(type) && !s.cross) {
            return reply("-2", "不支持骑缝盖章", null);
        }
        if ("2".equals(type) && !s.batch) {
            return reply("-3", "不支持批量盖章", null);
        }
        int batchUsed = body.has("batchUsedTimes") ? body.get("batchUsedTimes").getAsInt() : 0;
        if (batchUsed > 0) {
            // a batch's report of stamps already made
            s.usedTimes += batchUsed;
            s.batchUsed += batchUsed;
        } else if (s.exhausted()) {
            return reply("-1", "印章剩余次数不足", null);
        } else if ("0".equals(type) || "1".equals(type)) {
            s.usedTimes++;
            if ("1".equals(type)) {
                s.crossUsed++;
            } else {
                s.normalUsed++;
            }
        }
        if (batchUsed > 0 || "0".equals(type) || "1".equals(type)) {
            for (Notice n : notices.values()) {
                if (n.state == 1 && n.result == 1 && s.sealId.equals(n.sealId)) {
                    n.alreadySeal = 1;
                }
            }
        }
        uses.add(s.sealId + " type=" + type + " body=" + body);
        return reply("0", "成功", obj("usedTimes", s.usedTimes, "surplusTimes", s.surplus()));
    }

    private void store(String path, String type, byte[] bytes) {
        StoredFile f = new StoredFile();
        f.type = type;
        f.bytes = bytes;
        files.put(path, f);
    }

    private String uploadPath(String fileName, String suffix) {
        String name = fileName == null || fileName.isEmpty() ? "file" + uploads
                + (suffix == null || suffix.isEmpty() ? "" : "." + suffix) : fileName;
        name = name.replaceAll("[/\\\\]", "_").replace("..", "_");
        return "upload/" + uploads + "/" + name;
    }

    private static String typeOf(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
    }

    /** Body: a JSON list of file beans (or one bean) with "file" (Base64), "fileName", "suffixName", ... */
    private HttpCore.Response uploadPhoto(JsonElement body) {
        List<JsonObject> beans = new ArrayList<>();
        if (body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    beans.add(e.getAsJsonObject());
                }
            }
        } else if (body.isJsonObject()) {
            beans.add(body.getAsJsonObject());
        }
        String first = null;
        for (JsonObject b : beans) {
            String file = str(b, "file");
            if (file == null || file.isEmpty()) {
                continue;
            }
            if (file.startsWith("data:") && file.contains(",")) {
                file = file.substring(file.indexOf(',') + 1);
            }
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(file);
            } catch (IllegalArgumentException e) {
                return reply("1", "文件内容有误", null);
            }
            uploads++;
            String path = uploadPath(str(b, "fileName"), str(b, "suffixName"));
            store(path, typeOf(path), bytes);
            log.println("backend: stored " + path + " (" + bytes.length + " bytes) applyCode=" + str(b, "applyCode")
                    + " sealId=" + str(b, "sealId") + " fileNameType=" + str(b, "fileNameType"));
            if (first == null) {
                first = path;
            }
        }
        if (first == null) {
            return reply("1", "未收到文件", null);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", "上传成功");
        o.addProperty("data", first);
        return HttpCore.Response.text(200, JSON, o.toString());
    }

    /** Body: multipart/form-data with one file part and the fields (applyCode or sealCode, replenishState). */
    private HttpCore.Response uploadVideo(HttpCore.Request r) {
        String ct = r.header("content-type");
        Map<String, String> fields = new LinkedHashMap<>();
        String fileName = null;
        byte[] bytes = null;
        if (ct != null && ct.startsWith("multipart/") && ct.contains("boundary=")) {
            String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged
            String all = new String(r.body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) {
                    if (bytes == null) {
                        fileName = file.group(1);
                        bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    }
                } else if (name.find()) {
                    fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (r.body.length > 0) {
            bytes = r.body;
        }
        if (bytes == null || bytes.length == 0) {
            return reply("1", "未收到文件", null);
        }
        uploads++;
        String path = uploadPath(fileName, "mp4");
        store(path, typeOf(path), bytes);
        log.println("backend: stored " + path + " (" + bytes.length + " bytes) " + fields);
        return reply("0", "上传成功", obj("filePath", path, "fileName", fileName));
    }

    // ---------------------------------------------------------------- remote confirmation

    private Notice current(String businessId) {
        Notice n = notices.get(businessId);
        if (n == null) {
            return null;
        }
        long age = (System.currentTimeMillis() - n.since) / 1000;
        if (n.state == 0 && age >= NOTICE_SECONDS) {
            // nobody answered in time: counts as refused
            n.state = 1;
            n.result = 0;
        }
        if (n.state == 3 && age >= CANCEL_BLOCK_SECONDS) {
            notices.remove(businessId);
            return null;
        }
        return n;
    }

    private HttpCore.Response noticeResult(String businessId) {
        Notice n = current(businessId);
        long age = n == null ? 0 : (System.currentTimeMillis() - n.since) / 1000;
        if (n == null) {
            // nothing asked yet: the app sends a notice
            return reply("0", "无待审核的申请", obj("operateStatus", 2, "operateResult", "0"));
        }
        if (n.state == 0) {
            return reply("0", "等待审核", obj("operateStatus", 0, "operateResult", "0",
                    "remainingDuration", NOTICE_SECONDS - age));
        }
        if (n.state == 3) {
            return reply("0", "申请已取消", obj("operateStatus", 3, "operateResult", "2",
                    "surplusSecond", CANCEL_BLOCK_SECONDS - age));
        }
        return reply("0", n.result == 1 ? "已同意" : "已拒绝", obj("operateStatus", 1,
                "operateResult", String.valueOf(n.result), "alreadySeal", n.alreadySeal));
    }

    private HttpCore.Response mobileNotice(String businessId, String type, String sealId, String account) {
        if (businessId == null || businessId.isEmpty()) {
            return reply("1", "缺少业务编号", null);
        }
        Notice n = current(businessId);
        if (n != null && n.state == 3) {
            long left = CANCEL_BLOCK_SECONDS - (System.currentTimeMillis() - n.since) / 1000;
            return reply("1", "申请已取消，请" + left + "秒后再发起", null);
        }
        if (n == null || n.state != 0) {
            n = new Notice();
            n.businessId = businessId;
            n.since = System.currentTimeMillis();
            notices.put(businessId, n);
        }
        n.type = type;
        n.sealId = sealId;
        n.account = account;
        log.println("backend: notice " + businessId + " type=" + type + " seal=" + sealId + " from " + account
                + " waiting for the confirmer: approve " + businessId + " | refuse " + businessId);
        return reply("0", "已通知审核人", null);
    }

    private HttpCore.Response cancelNotice(JsonObject body) {
        String businessId = str(body, "businessId");
        Notice n = current(businessId);
        if (!"2".equals(str(body, "operateResult"))) {
            return reply("1", "不支持的操作", null);
        }
        if (n == null || n.state != 0) {
            return reply("1", "无待审核的申请", null);
        }
        n.state = 3;
        n.since = System.currentTimeMillis();
        log.println("backend: notice " + businessId + " cancelled");
        return reply("0", "已取消", null);
    }

    private synchronized void socketText(HttpCore.WebSocket socket, String text) {
        String businessId;
        try {
            businessId = str(JsonParser.parseString(text).getAsJsonObject(), "businessId");
        } catch (RuntimeException e) {
            log.println("backend: websocket text not understood: " + text);
            return;
        }
        if (businessId == null) {
            return;
        }
        List<HttpCore.WebSocket> list = sockets.get(businessId);
        if (list == null) {
            list = new ArrayList<>();
            sockets.put(businessId, list);
        }
        list.add(socket);
        log.println("backend: websocket waits for " + businessId);
        Notice n = current(businessId);
        if (n != null && n.state == 1 && !n.delivered) {
            // answered before the app listened
            deliver(n);
        }
    }

    private synchronized void socketClosed(HttpCore.WebSocket socket) {
        for (List<HttpCore.WebSocket> list : sockets.values()) {
            list.remove(socket);
        }
    }
}
