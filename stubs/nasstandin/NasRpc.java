/*
 * Stand-in for the NAS: its HTTP API /rpc/<command><path> as the app's clients (nas.protocol,
 * app.nas, app.network) call it. Paths are NAS paths "/<share>/<folder>/<file>" over the served
 * folder (a share-link visitor sees the shared item as "/"). A request with no cookie reads as a guest
 * (ls, search, download, thumbnail). Errors: a missing or expired session answers 401 with a body
 * naming the session; a refused login or write answers 403; a missing
 * path 404; an existing target 409. rm moves into the share's "trashbox" folder, purge empties it.
 */
package nasstandin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

final class NasRpc {
    static final String API_VERSION = "3.2";
    static final String TRASH = "trashbox";

    final NasStandIn nas;

    NasRpc(NasStandIn nas) {
        this.nas = nas;
    }

    /** rest = "<command><raw path>", e.g. "ls/share/a%20b". */
    void handle(HttpExchange ex, String rest) throws IOException {
        int slash = rest.indexOf('/');
        String cmd = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "/" : NasStandIn.decode(rest.substring(slash));
        switch (cmd) {
            case "login":
                login(ex);
                return;
            case "version":
                NasStandIn.send(ex, 200, "text/plain", API_VERSION);
                return;
            case "axs":
                openLink(ex, path, true);
                return;
            default:
                break;
        }
        NasStandIn.Session session = nas.session(ex);
        boolean reading = cmd.equals("ls") || cmd.equals("search") || cmd.equals("download") || cmd.equals("thumbnail");
        if (session == null && reading && ex.getRequestHeaders().getFirst("Cookie") == null) {
            // no session cookie at all: a guest, who may read but not change files
            session = new NasStandIn.Session(nas.folder, true);
        }
        if (session == null) {
            NasStandIn.send(ex, 401, "text/plain", "session error: no valid session, please log in");
            return;
        }
        switch (cmd) {
            case "logout":
                logout(ex);
                break;
            case "ls":
                list(ex, session, path);
                break;
            case "search":
                search(ex, session, path);
                break;
            case "download":
                download(ex, session, path);
                break;
            case "thumbnail":
                thumbnail(ex, session, path);
                break;
            case "mkdir":
            case "rm":
            case "purge":
            case "mv":
            case "cp":
            case "share":
            case "upload":
                if (session.readOnly) {
                    NasStandIn.send(ex, 403, "text/plain", "Permission denied");
                } else {
                    write(ex, cmd, path);
                }
                break;
            default:
                NasStandIn.send(ex, 404, "text/plain", "unknown command " + cmd);
        }
    }

    void write(HttpExchange ex, String cmd, String path) throws IOException {
        switch (cmd) {
            case "mkdir":
                mkdir(ex, path);
                break;
            case "rm":
                remove(ex, path);
                break;
            case "purge":
                purge(ex, path);
                break;
            case "mv":
            case "cp":
                moveOrCopy(ex, cmd.equals("mv"));
                break;
            case "share":
                share(ex, path);
                break;
            default:
                upload(ex, path);
        }
    }

    // ---- paths ----

    /** The file of a NAS path under root; null when the path leaves root. */
    static File file(File root, String path) {
        File f = root;
        for (String seg : path.split("/")) {
            if (seg.isEmpty() || seg.equals(".")) {
                continue;
            }
            if (seg.equals("..")) {
                return null;
            }
            f = new File(f, seg);
        }
        return f;
    }

    File file(NasStandIn.Session session, String path) {
        if (session.root.isFile()) {
            // a shared file is "/" and "/<its name>"
            String p = path.replaceAll("^/+|/+$", "");
            return p.isEmpty() || p.equals(session.root.getName()) ? session.root : null;
        }
        return file(session.root, path);
    }

    static String child(String path, String name) {
        return path.endsWith("/") ? path + name : path + "/" + name;
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                map.put(kv[0], NasStandIn.decode(kv[1]));
            }
        }
        return map;
    }

    // ---- JSON ----

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static String entry(String name, String path, File f) throws IOException {
        BasicFileAttributes a = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
        return "{\"name\":" + quote(name) + ",\"path\":" + quote(path)
                + ",\"directory\":" + f.isDirectory() + ",\"writable\":" + f.canWrite()
                + ",\"size\":" + (f.isDirectory() ? 0 : f.length())
                + ",\"atime\":" + a.lastAccessTime().toMillis() / 1000
                + ",\"mtime\":" + a.lastModifiedTime().toMillis() / 1000
                + ",\"ctime\":" + a.creationTime().toMillis() / 1000 + "}";
    }

    static void sendJson(HttpExchange ex, String json) throws IOException {
        NasStandIn.send(ex, 200, "application/json; charset=UTF-8", json);
    }

    // ---- session ----

    void login(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        if (!nas.user.equals(form.get("user")) || !nas.password.equals(form.get("password"))) {
            NasStandIn.send(ex, 403, "text/plain", "login failed: wrong user name or password");
            return;
        }
        String token = nas.newToken();
        nas.sessions.put(token, new NasStandIn.Session(nas.folder, false));
        ex.getResponseHeaders().add("Set-Cookie", NasStandIn.SESSION_COOKIE + "=" + token + "; Path=/");
        // ext_config: one entry per file extension found in the served folder
        Map<String, String> types = new TreeMap<>();
        collectTypes(nas.folder, types, new int[]{2000});
        StringBuilder sb = new StringBuilder("{\"ext_config\":{");
        String sep = "";
        for (Map.Entry<String, String> t : types.entrySet()) {
            sb.append(sep).append(quote(t.getKey())).append(":{\"description\":")
                    .append(quote(t.getKey().substring(1).toUpperCase(Locale.ROOT) + " file"))
                    .append(",\"mime_type\":").append(quote(t.getValue()))
                    .append(",\"icon_S\":\"\",\"icon_M\":\"\",\"icon_L\":\"\",\"icon_LL\":\"\",\"open\":\"download\"}");
            sep = ",";
        }
        sendJson(ex, sb.append("}}").toString());
    }

    static void collectTypes(File dir, Map<String, String> types, int[] budget) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (budget[0]-- <= 0) {
                return;
            }
            if (f.isDirectory()) {
                collectTypes(f, types, budget);
            } else if (f.getName().lastIndexOf('.') > 0) {
                String ext = f.getName().substring(f.getName().lastIndexOf('.')).toLowerCase(Locale.ROOT);
                String mime = URLConnection.guessContentTypeFromName(f.getName());
                types.put(ext, mime != null ? mime : "application/octet-stream");
            }
        }
    }

    void logout(HttpExchange ex) throws IOException {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(NasStandIn.SESSION_COOKIE)) {
                nas.sessions.remove(kv[1]);
            }
        }
        NasStandIn.send(ex, 200, "text/plain", "");
    }

    // ---- reading ----

    void list(HttpExchange ex, NasStandIn.Session session, String path) throws IOException {
        File dir = file(session, path);
        if (dir == null || !dir.exists()) {
            NasStandIn.send(ex, 404, "text/plain", "No such file or directory: " + path);
            return;
        }
        StringBuilder sb = new StringBuilder("[").append(entry(".", path, dir));
        File[] children = dir.isDirectory() ? dir.listFiles() : new File[0];
        boolean top = session.root == nas.folder && file(nas.folder, path).equals(nas.folder);
        if (children != null) {
            for (File c : children) {
                // the top level holds the shares only
                if (!top || c.isDirectory()) {
                    sb.append(',').append(entry(c.getName(), child(path, c.getName()), c));
                }
            }
        }
        sendJson(ex, sb.append(']').toString());
    }

    void search(HttpExchange ex, NasStandIn.Session session, String path) throws IOException {
        File dir = file(session, path);
        String query = ex.getRequestURI().getRawQuery();
        String keyword = "";
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("query=")) {
                    keyword = java.net.URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
                }
            }
        }
        if (dir == null || !dir.isDirectory()) {
            NasStandIn.send(ex, 404, "text/plain", "No such directory: " + path);
            return;
        }
        StringBuilder sb = new StringBuilder("[").append(entry(".", path, dir));
        find(dir, path, keyword.toLowerCase(Locale.ROOT), sb);
        sendJson(ex, sb.append(']').toString());
    }

    static void find(File dir, String path, String keyword, StringBuilder sb) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File c : children) {
            String p = child(path, c.getName());
            if (c.getName().toLowerCase(Locale.ROOT).contains(keyword)) {
                sb.append(',').append(entry(c.getName(), p, c));
            }
            if (c.isDirectory()) {
                find(c, p, keyword, sb);
            }
        }
    }

    void download(HttpExchange ex, NasStandIn.Session session, String path) throws IOException {
        File f = file(session, path);
        if (f == null || !f.isFile()) {
            NasStandIn.send(ex, 404, "text/plain", "No such file: " + path);
            return;
        }
        sendFile(ex, f, nas.throttleMillis);
    }

    /** The file's bytes; "Range: bytes=N-" answers 206 with the bytes from N. */
    static void sendFile(HttpExchange ex, File f, int throttleMillis) throws IOException {
        long length = f.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Long.parseLong(range.substring(6, range.length() - 1).trim());
            if (from >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                NasStandIn.send(ex, 416, "text/plain", "range not satisfiable");
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        String mime = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", mime != null ? mime : "application/octet-stream");
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(from);
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                if (throttleMillis > 0) {
                    out.flush();
                    try {
                        Thread.sleep(throttleMillis);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
    }

    /** The image scaled to fit the size (S 64, M 160, L 320, 3L 640, 4L 1024 pixels). */
    void thumbnail(HttpExchange ex, NasStandIn.Session session, String path) throws IOException {
        File f = file(session, path);
        BufferedImage image = f != null && f.isFile() ? ImageIO.read(f) : null;
        if (image == null) {
            NasStandIn.send(ex, 404, "text/plain", "No thumbnail: " + path);
            return;
        }
        String query = ex.getRequestURI().getQuery();
        String size = query != null && query.startsWith("size=") ? query.substring(5) : "M";
        int max = size.equals("S") ? 64 : size.equals("L") ? 320 : size.equals("3L") ? 640 : size.equals("4L") ? 1024 : 160;
        double scale = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        NasStandIn.send(ex, 200, "image/jpeg", out.toByteArray());
    }

    // ---- writing ----

    void mkdir(HttpExchange ex, String path) throws IOException {
        form(ex);
        File dir = file(nas.folder, path);
        if (dir == null || dir.equals(nas.folder) || !dir.getParentFile().isDirectory()) {
            NasStandIn.send(ex, 404, "text/plain", "No such directory: " + path);
        } else if (dir.exists()) {
            NasStandIn.send(ex, 409, "text/plain", "File exists: " + path);
        } else if (!dir.getParentFile().canWrite() || !dir.mkdir()) {
            NasStandIn.send(ex, 403, "text/plain", "Permission denied: " + path);
        } else {
            NasStandIn.send(ex, 200, "text/plain", "");
        }
    }

    /** The share (first-level folder) a file lies in, or null for the top level itself. */
    File share(File f) {
        File share = f;
        while (share != null && share.getParentFile() != null && !share.getParentFile().equals(nas.folder)) {
            share = share.getParentFile();
        }
        return share == null || share.equals(nas.folder) || share.getParentFile() == null ? null : share;
    }

    void remove(HttpExchange ex, String path) throws IOException {
        form(ex);
        File f = file(nas.folder, path);
        File share = f == null ? null : share(f);
        if (f == null || !f.exists()) {
            NasStandIn.send(ex, 404, "text/plain", "No such file or directory: " + path);
            return;
        }
        if (share == null || share.equals(f) || !f.getParentFile().canWrite()) {
            NasStandIn.send(ex, 403, "text/plain", "Permission denied: " + path);
            return;
        }
        File trash = new File(share, TRASH);
        if (f.toPath().startsWith(trash.toPath())) {
            delete(f);
        } else {
            trash.mkdirs();
            File target = new File(trash, f.getName());
            for (int n = 1; target.exists(); n++) {
                target = new File(trash, f.getName() + "_" + n);
            }
            Files.move(f.toPath(), target.toPath());
        }
        NasStandIn.send(ex, 200, "text/plain", "");
    }

    void purge(HttpExchange ex, String path) throws IOException {
        form(ex);
        File f = file(nas.folder, path);
        File share = f == null ? null : share(f);
        if (share == null || !f.exists()) {
            NasStandIn.send(ex, 404, "text/plain", "No such share: " + path);
            return;
        }
        File[] trashed = new File(share, TRASH).listFiles();
        if (trashed != null) {
            for (File t : trashed) {
                delete(t);
            }
        }
        NasStandIn.send(ex, 200, "text/plain", "");
    }

    static void delete(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        Files.delete(f.toPath());
    }

    /** src=<path>&dst=<path>: into dst when it is a folder, else to the name dst. */
    void moveOrCopy(HttpExchange ex, boolean move) throws IOException {
        Map<String, String> form = form(ex);
        String srcPath = form.getOrDefault("src", "");
        String dstPath = form.getOrDefault("dst", "");
        File src = file(nas.folder, srcPath);
        File dst = file(nas.folder, dstPath);
        if (src == null || dst == null || !src.exists() || share(src) == null || share(dst) == null) {
            NasStandIn.send(ex, 404, "text/plain", "No such file or directory: " + srcPath);
            return;
        }
        File target = dst.isDirectory() ? new File(dst, src.getName()) : dst;
        if (target.equals(src)) {
            NasStandIn.send(ex, 200, "text/plain", "");
        } else if (!target.getParentFile().isDirectory()) {
            NasStandIn.send(ex, 404, "text/plain", "No such directory: " + dstPath);
        } else if (target.exists()) {
            NasStandIn.send(ex, 409, "text/plain", "File exists: " + dstPath);
        } else if (target.toPath().startsWith(src.toPath())) {
            NasStandIn.send(ex, 400, "text/plain", "Cannot move a folder into itself: " + dstPath);
        } else if (!target.getParentFile().canWrite() || (move && !src.getParentFile().canWrite())) {
            NasStandIn.send(ex, 403, "text/plain", "Permission denied: " + dstPath);
        } else {
            if (move) {
                Files.move(src.toPath(), target.toPath());
            } else {
                copy(src, target);
            }
            NasStandIn.send(ex, 200, "text/plain", "");
        }
    }

    static void copy(File src, File target) throws IOException {
        if (src.isDirectory()) {
            Files.createDirectory(target.toPath());
            File[] children = src.listFiles();
            if (children != null) {
                for (File c : children) {
                    copy(c, new File(target, c.getName()));
                }
            }
        } else {
            Files.copy(src.toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    /** ttl=<seconds> (0: no end); answers the link, which /axs/ and /rpc/axs/ then serve. */
    void share(HttpExchange ex, String path) throws IOException {
        Map<String, String> form = form(ex);
        File f = file(nas.folder, path);
        if (f == null || !f.exists() || share(f) == null) {
            NasStandIn.send(ex, 404, "text/plain", "No such file or directory: " + path);
            return;
        }
        long ttl = Long.parseLong(form.getOrDefault("ttl", "0").trim());
        String token = nas.newToken();
        nas.links.put(token, new NasStandIn.Link(f, ttl > 0 ? System.currentTimeMillis() + ttl * 1000 : 0));
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host != null ? "http://" + host : nas.url();
        NasStandIn.send(ex, 200, "text/plain", base + "/axs/" + token + "/"
                + URLEncoder.encode(f.getName(), StandardCharsets.UTF_8).replace("+", "%20"));
    }

    /**
     * A share link "/<token>/<name>[/<sub path>]": the shared file's bytes, or the listing of the
     * shared folder; from /rpc/axs/ it also sets the link cookie that gives read access to it.
     */
    void openLink(HttpExchange ex, String path, boolean setCookie) throws IOException {
        String[] parts = path.replaceFirst("^/+", "").split("/", 2);
        NasStandIn.Link link = nas.liveLink(parts[0]);
        if (link == null || !link.target.exists()) {
            NasStandIn.send(ex, 404, "text/plain", "No such link or the link has expired");
            return;
        }
        NasStandIn.Session visitor = new NasStandIn.Session(link.target, true);
        String sub = parts.length > 1 ? parts[1] : "";
        if (link.target.isDirectory() && (sub.equals(link.target.getName()) || sub.startsWith(link.target.getName() + "/"))) {
            sub = sub.substring(link.target.getName().length());
        }
        File f = file(visitor, "/" + sub);
        if (f == null || !f.exists()) {
            NasStandIn.send(ex, 404, "text/plain", "No such file or directory: " + sub);
            return;
        }
        if (setCookie) {
            ex.getResponseHeaders().add("Set-Cookie", NasStandIn.LINK_COOKIE + "=" + parts[0] + "; Path=/");
        }
        if (f.isFile()) {
            sendFile(ex, f, nas.throttleMillis);
        } else {
            list(ex, visitor, "/" + sub);
        }
    }

    /** multipart/form-data into the folder of the path; each file part under its file name. */
    void upload(HttpExchange ex, String path) throws IOException {
        File dir = file(nas.folder, path);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (dir == null || !dir.isDirectory() || share(dir) == null) {
            NasStandIn.send(ex, 404, "text/plain", "No such directory: " + path);
            return;
        }
        if (type == null || !type.contains("boundary=")) {
            NasStandIn.send(ex, 400, "text/plain", "multipart/form-data expected");
            return;
        }
        if (!dir.canWrite()) {
            sendJson(ex, "{\"success\":false,\"msg\":\"Permission denied\"}");
            return;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        List<String> stored = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = dispositionFileName(head);
            if (name != null && !name.isEmpty()) {
                name = new File(name).getName();
                Files.write(new File(dir, name).toPath(), java.util.Arrays.copyOfRange(body, headEnd + 4, next));
                stored.add(name);
            }
            pos = next + 2;
        }
        if (stored.isEmpty()) {
            sendJson(ex, "{\"success\":false,\"msg\":\"no file in the request\"}");
        } else {
            sendJson(ex, "{\"success\":true,\"msg\":\"\",\"result\":{\"name\":" + quote(stored.get(stored.size() - 1)) + "}}");
        }
    }

    static String dispositionFileName(String head) {
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                int i = line.indexOf("filename=\"");
                if (i >= 0) {
                    return line.substring(i + 10, line.indexOf('"', i + 10));
                }
            }
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
