package testsupport;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import nasstandin.NasStandIn;

/**
 * Starts the NAS stand-in (stubs/nasstandin) in-process on a temp folder for one test class or
 * test: {@code @Rule public NasStandInRule nas = new NasStandInRule();}. The folder holds one
 * share "share" (add files with {@link #write}); user {@link #USER}, password {@link #PASSWORD};
 * NAS name {@link #NAS_NAME} for the lookup service. {@code new NasStandInRule(LOOKUP_PORT)}
 * listens on the port the app's string resources name (lookup host, privacy-policy and
 * preference-update URLs); the default picks a free port. {@link #site} is the folder of the
 * privacy/update files.
 */
public final class NasStandInRule extends ExternalResource {
    public static final int LOOKUP_PORT = 18080;
    public static final String USER = "user";
    public static final String PASSWORD = "secret";
    public static final String NAS_NAME = "standin";

    public final int port;
    public File folder;
    public File site;
    public NasStandIn server;

    public NasStandInRule() {
        this(freePort());
    }

    public NasStandInRule(int port) {
        this.port = port;
    }

    @Override
    protected void before() throws IOException {
        File root = Files.createTempDirectory("nasstandin").toFile();
        folder = new File(root, "nas");
        site = new File(root, "site");
        new File(folder, "share").mkdirs();
        site.mkdirs();
        server = new NasStandIn(folder, port, USER, PASSWORD).site(site).name(NAS_NAME).start();
    }

    @Override
    protected void after() {
        server.stop();
        delete(folder.getParentFile());
    }

    /** "http://127.0.0.1:<port>" */
    public String url() {
        return server.url();
    }

    /** Writes a text file at a path under the served folder ("share/a.txt"), making its folders. */
    public File write(String path, String text) throws IOException {
        File f = new File(folder, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** A NAS registered the way a user enters a custom address: http://127.0.0.1, this port. */
    public Nas nas() {
        Nas nas = new Nas("stand-in", "http://127.0.0.1");
        nas.useCustomUrl = true;
        nas.baseUrl = "http://127.0.0.1";
        nas.port = Integer.toString(port);
        nas.deviceId = USER;
        nas.mountPath = PASSWORD;
        return nas;
    }

    static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
