/*
 * Stand-in for the NAS and the outside services the app talks to, for runs and tests on this
 * machine: the NAS HTTP API (/rpc/..., see NasRpc), the name-lookup service that redirects
 * /<NAS name> to the NAS, share links (/axs/...), and the files the app downloads at start (the
 * privacy-policy version JSON, the NAS-preference update definition with its zip and icons,
 * see SiteFiles). Plain JDK (com.sun.net.httpserver); every answer is computed from the served
 * folder, the site folder and the request.
 *
 * Command line (after the build):
 *   java -cp app/target/classes nasstandin.NasStandIn <folder> <port> <user> <password>
 *        [--site <dir>] [--name <NAS name>]... [--session-timeout <seconds>]
 * Each sub-folder of <folder> is one share. It listens on 127.0.0.1:<port>.
 */
package nasstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class NasStandIn {

    /** A logged-in user (root = the whole folder) or a share-link visitor (root = the shared item). */
    static final class Session {
        final File root;
        final boolean readOnly;
        volatile long lastUse = System.currentTimeMillis();

        Session(File root, boolean readOnly) {
            this.root = root;
            this.readOnly = readOnly;
        }
    }

    /** A share link: the shared file or folder and when the link stops working (0 = never). */
    static final class Link {
        final File target;
        final long expires;

        Link(File target, long expires) {
            this.target = target;
            this.expires = expires;
        }
    }

    static final String SESSION_COOKIE = "nas_session";
    static final String LINK_COOKIE = "nas_link";

    final File folder;
    final int port;
    final String user;
    final String password;
    File site;
    final List<String> names = new ArrayList<>();
    long sessionTimeoutMillis = TimeUnit.MINUTES.toMillis(30);
    /** Pause after each 64 KiB of a file sent (to let tests cancel a running transfer). */
    volatile int throttleMillis;

    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, Link> links = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    final NasRpc rpc = new NasRpc(this);
    final SiteFiles siteFiles = new SiteFiles(this);
    HttpServer server;

    public NasStandIn(File folder, int port, String user, String password) {
        this.folder = folder.getAbsoluteFile();
        this.port = port;
        this.user = user;
        this.password = password;
    }

    /** Folder whose files are served as they are (privacy/..., update/..., ...). */
    public NasStandIn site(File dir) {
        this.site = dir;
        return this;
    }

    /** A NAS name that the lookup service redirects to this NAS. */
    public NasStandIn name(String nasName) {
        this.names.add(nasName);
        return this;
    }

    /** Sends files slowly: a pause of the given milliseconds after each 64 KiB. */
    public NasStandIn slowDownloads(int delayMillisPer64k) {
        this.throttleMillis = delayMillisPer64k;
        return this;
    }

    public NasStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    /** "http://127.0.0.1:<port>" */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Ends every session: the next command answers the session error. */
    public void expireSessions() {
        sessions.clear();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            if (raw.startsWith("/rpc/")) {
                rpc.handle(ex, raw.substring(5));
            } else if (raw.startsWith("/axs/")) {
                rpc.openLink(ex, decode(raw.substring(4)), false);
            } else if (!siteFiles.handle(ex, decode(raw))) {
                lookup(ex, decode(raw));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString());
        } finally {
            ex.close();
        }
    }

    /**
     * The name-lookup service: /<NAS name> answers a redirect to this NAS; "/" is the NAS's own
     * page (the address a lookup ends on), listing its shares.
     */
    void lookup(HttpExchange ex, String path) throws IOException {
        if (path.equals("/") || path.isEmpty()) {
            StringBuilder page = new StringBuilder("<html><head><title>NAS ")
                    .append(folder.getName()).append("</title></head><body><ul>");
            File[] shares = folder.listFiles(File::isDirectory);
            if (shares != null) {
                for (File share : shares) {
                    page.append("<li>").append(share.getName()).append("</li>");
                }
            }
            send(ex, 200, "text/html; charset=UTF-8", page.append("</ul></body></html>").toString());
            return;
        }
        String name = path.substring(1);
        if (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        if (names.contains(name)) {
            ex.getResponseHeaders().add("Location", url() + "/");
            send(ex, 302, "text/plain", "");
        } else {
            send(ex, 404, "text/plain", "unknown name: " + name);
        }
    }

    String newToken() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** The session of the request's cookie, or null (none, unknown or idle too long). */
    Session session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            if (kv[0].equals(SESSION_COOKIE)) {
                Session s = sessions.get(kv[1]);
                if (s != null && System.currentTimeMillis() - s.lastUse > sessionTimeoutMillis) {
                    sessions.remove(kv[1]);
                    s = null;
                }
                if (s != null) {
                    s.lastUse = System.currentTimeMillis();
                    return s;
                }
            } else if (kv[0].equals(LINK_COOKIE)) {
                Link link = liveLink(kv[1]);
                if (link != null) {
                    return new Session(link.target, true);
                }
            }
        }
        return null;
    }

    Link liveLink(String token) {
        Link link = links.get(token);
        if (link != null && link.expires != 0 && System.currentTimeMillis() > link.expires) {
            links.remove(token);
            return null;
        }
        return link;
    }

    static String decode(String raw) {
        return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = ex.getRequestMethod().equals("HEAD") || code == 304 || code == 204;
        noBody = noBody || body.length == 0;
        ex.sendResponseHeaders(code, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: NasStandIn <folder> <port> <user> <password> [--site <dir>] [--name <NAS name>]... [--session-timeout <seconds>]");
            System.exit(2);
        }
        NasStandIn standIn = new NasStandIn(new File(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
        for (int i = 4; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--site":
                    standIn.site(new File(args[i + 1]));
                    break;
                case "--name":
                    standIn.name(args[i + 1]);
                    break;
                case "--session-timeout":
                    standIn.sessionTimeoutMillis = TimeUnit.SECONDS.toMillis(Long.parseLong(args[i + 1]));
                    break;
                default:
                    System.err.println("unknown option " + args[i]);
                    System.exit(2);
            }
        }
        standIn.start();
        System.out.println("NAS stand-in on " + standIn.url() + " serving " + standIn.folder);
    }
}
