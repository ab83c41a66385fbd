/*
 * Exercises the NAS browsing client against the server NasStandInRule runs on a temporary folder:
 * login, name lookup, listing, session expiry, folder operations, search, shared links, downloads
 * and thumbnails. Before each test, connect writes two small files under share/docs, points the
 * static NasCommand.nas at the rule's NAS and clears the static cookie. Most tests then log in
 * through the handler, which leaves the session cookie in NasCommand.cookie for the request
 * classes to reuse. Two tests also start small JDK HttpServer instances that feed the client a
 * redirect loop or a bare cookie.
 */
package nas.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;

import java.awt.image.BufferedImage;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import api.ApiResponse;
import app.media.FileUtil;
import app.model.file.FileItem;
import app.model.file.FileListing;
import app.model.file.NasFileInfo;
import app.task.CancelMonitor;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import nasstandin.NasStandIn;
import testsupport.NasStandInRule;

/** The browsing client (nas.protocol) against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NasProtocolTest {
    /**
     * A fresh server and share folder for each test.
     */
    @Rule
    public NasStandInRule standIn = new NasStandInRule();
    /**
     * Local target folder for downloads, removed after each test.
     */
    @Rule
    public TemporaryFolder local = new TemporaryFolder();

    Nas nas;
    NasProtocolHandler handler;

    @Before
    public void connect() throws Exception {
        standIn.write("share/docs/a.txt", "hello");
        standIn.write("share/docs/b.txt", "world!");
        nas = standIn.nas();
        // The request classes read the NAS and the cookie from these statics, so both are reset
        // before each test.
        NasCommand.nas = nas;
        NasCommand.cookie = "";
        // getRedirectStatus resolves the server URL; 200 means the custom address at the rule's
        // port answered.
        assertEquals(200, nas.getRedirectStatus());
        handler = nas.getProtocol();
    }

    static NasFileInfo item(String path, boolean directory) {
        // The name is the last path segment, so "/share/docs/b.txt" gives "b.txt"; the remaining
        // fields are fixed.
        return new NasFileInfo(new File(path).getName(), path, directory, Boolean.TRUE, 0L, 0, 0, 0);
    }

    static List<String> names(FileListing listing) {
        // Each child becomes "name:size", so order and sizes are checked in one list comparison,
        // for example "a.txt:5".
        List<String> names = new ArrayList<>();
        for (FileItem item : listing.children) {
            names.add(item.getName() + ":" + item.getSize());
        }
        return names;
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLogsIn() {
        // The wrong password gets 403, and the right login that follows sets the session cookie.
        assertEquals(403, handler.login(NasStandInRule.USER, "wrong").code);
        assertEquals(200, handler.login(NasStandInRule.USER, NasStandInRule.PASSWORD).code);
        assertTrue(NasCommand.cookie.startsWith("nas_session="));
    }

    @Test
    public void aNasNameIsResolvedThroughTheLookupService() throws Exception {
        // A second server on LOOKUP_PORT answers lookups for NAS_NAME, so a NAS whose host address
        // is only that name resolves to this server's URL.
        NasStandIn lookup = new NasStandIn(standIn.folder, NasStandInRule.LOOKUP_PORT, NasStandInRule.USER,
                NasStandInRule.PASSWORD).name(NasStandInRule.NAS_NAME).start();
        try {
            Nas named = new Nas("named", "");
            named.hostAddress = NasStandInRule.NAS_NAME;
            NasCommand.nas = named;
            assertEquals(200, named.getRedirectStatus());
            assertEquals(lookup.url(), named.serverUrl);
            named.hostAddress = "unknown";
            // An unknown name gives a negative status rather than an exception.
            assertTrue(named.getRedirectStatus() < 0);
        } finally {
            lookup.stop();
        }

        // two addresses that redirect to each other end as an invalid lookup
        HttpServer loop = serve(ex -> {
            // /a redirects to /b and every other path back to /a, so following the redirects never
            // ends and the client stops with -4.
            ex.getResponseHeaders().add("Location", ex.getRequestURI().getPath().equals("/a") ? "/b" : "/a");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        try {
            assertEquals(-4, NasCommand.getInstance().getRedirectUrl(url(loop) + "/a").code);
        } finally {
            loop.stop(0);
        }
    }

    /** A server on this machine that answers every request with the given handler. */
    static HttpServer serve(HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @Test
    public void listsAFolderWithTwoFiles() {
        handler.login(NasStandInRule.USER, NasStandInRule.PASSWORD);
        ApiResponse response = handler.fetchInfo(item("/share/docs", true));
        assertEquals(200, response.code);
        FileListing listing = (FileListing) response.data;
        assertEquals("/share/docs", listing.parent.getPath());
        // "hello" is 5 bytes and "world!" is 6, listed in name order.
        assertEquals(List.of("a.txt:5", "b.txt:6"), names(listing));
    }

    @Test
    public void anExpiredSessionIsReportedAsCodeZero() {
        handler.login(NasStandInRule.USER, NasStandInRule.PASSWORD);
        // Once the server forgets its sessions the old cookie fails, and fetchInfo reports that as
        // code 0.
        standIn.server.expireSessions();
        assertEquals(0, handler.fetchInfo(item("/share/docs", true)).code);
    }

    @Test
    public void makesAFolderRenamesCopiesDeletesAndPurges() {
        handler.login(NasStandInRule.USER, NasStandInRule.PASSWORD);
        File docs = new File(standIn.folder, "share/docs");

        MakeDirRequest mkdir = new MakeDirRequest();
        // Paths are encoded before use because "new folder" contains a space.
        mkdir.path = FileUtil.encodePath("/share/docs/new folder");
        // The folder path travels in the URL after rootPath, and "dummy=0" is sent as the form
        // body.
        assertEquals(200, mkdir.postFormRetry("/rpc" + mkdir.rootPath + mkdir.path, "dummy=0").code);
        assertTrue(new File(docs, "new folder").isDirectory());

        MoveRequest move = new MoveRequest();
        move.src = FileUtil.encodePath("/share/docs/a.txt");
        move.dst = FileUtil.encodePath("/share/docs/renamed.txt");
        assertEquals(200, move.execute().code);
        assertTrue(new File(docs, "renamed.txt").isFile());

        NasCpRequest copy = new NasCpRequest();
        copy.src = FileUtil.encodePath("/share/docs/renamed.txt");
        copy.dst = FileUtil.encodePath("/share/docs/new folder");
        // Copying leaves the source in place, which the second check confirms.
        assertEquals(200, copy.postFormRetry("/rpc" + copy.rootPath, "src=" + copy.src + "&dst=" + copy.dst).code);
        assertTrue(new File(docs, "new folder/renamed.txt").isFile());
        assertTrue(new File(docs, "renamed.txt").isFile());

        // removeFile moves the file into share/trashbox rather than deleting it; PurgeRequest on
        // /share then empties that folder.
        assertEquals(200, handler.removeFile(item("/share/docs/b.txt", false)).code);
        assertFalse(new File(docs, "b.txt").exists());
        File trash = new File(standIn.folder, "share/trashbox");
        assertTrue(new File(trash, "b.txt").isFile());

        PurgeRequest purge = new PurgeRequest();
        purge.path = FileUtil.encodePath("/share");
        assertEquals(200, purge.postFormRetry("/rpc" + purge.rootPath + purge.path, "dummy=0").code);
        assertEquals(0, trash.list().length);
    }

    @Test
    public void searchFindsByName() throws Exception {
        handler.login(NasStandInRule.USER, NasStandInRule.PASSWORD);
        SearchRequest search = new SearchRequest();
        search.targetPath = FileUtil.encodePath("/share");
        // Only "b.txt" contains "b.t", so exactly one hit is expected.
        search.query = "b.t";
        // The connection is opened by hand so the session cookie can be set on it before the
        // listing is read.
        HttpURLConnection connection = search.openConnection(
                NasCommand.buildUrl("/rpc" + search.rootPath + search.targetPath + "?query=" + search.query));
        connection.setRequestProperty("Cookie", NasCommand.cookie);
        assertEquals(200, connection.getResponseCode());
        FileListing listing = NasCommand.parseFileList(connection.getInputStream());
        assertEquals(1, listing.children.size());
        assertEquals("/share/docs/b.txt", listing.children.get(0).getPath());
    }

    @Test
    public void sharesALinkThatAxsServes() throws Exception {
        handler.login(NasStandInRule.USER, NasStandInRule.PASSWORD);
        ApiResponse share = handler.share(item("/share/docs/b.txt", false), true);
        assertEquals(200, share.code);
        // The response message holds the link URL under the server's /axs/ path.
        String link = share.message;
        assertTrue(link, link.startsWith(standIn.url() + "/axs/"));

        // The cookie is cleared so the download relies on the link alone and the cookie set by the
        // reply can be checked.
        NasCommand.cookie = "";
        NasAxsRequest axs = new NasAxsRequest();
        // Takes the link from "/axs/" on, decodes it, drops the four characters "/axs" and
        // re-encodes the rest; for example, "/axs/x" becomes "/x".
        axs.path = FileUtil.encodePath(FileUtil.decodePath(link.substring(link.indexOf("/axs/"))).substring(4));
        File saved = local.newFile("b.txt");
        axs.downloadPath = saved.getPath();
        assertEquals(200, axs.executeGet().code);
        assertEquals("world!", new String(Files.readAllBytes(saved.toPath())));
        assertTrue(NasCommand.cookie.startsWith("nas_link="));

        // a cookie sent without attributes is kept whole
        HttpServer bare = serve(ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "nas_link=bare");
            ex.sendResponseHeaders(200, 1);
            ex.getResponseBody().write('x');
            ex.close();
        });
        try {
            // The same request now goes to a server whose Set-Cookie has no attributes, and the
            // whole value becomes the cookie.
            nas.serverUrl = url(bare);
            assertEquals(200, axs.executeGet().code);
            assertEquals("nas_link=bare", NasCommand.cookie);
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void downloadsAFile() throws Exception {
        handler.login(NasStandInRule.USER, NasStandInRule.PASSWORD);
        byte[] data = new byte[50000];
        // Seed 1 makes the 50000 bytes the same on every run.
        new java.util.Random(1).nextBytes(data);
        Files.write(new File(standIn.folder, "share/docs/c.bin").toPath(), data);
        File target = new File(local.getRoot(), "c.bin");
        // The expected length is passed along with the local target path, and the file must match
        // byte for byte.
        ApiResponse response = handler.download(new CancelMonitor(0), item("/share/docs/c.bin", false),
                target.getPath(), data.length, RuntimeEnvironment.getApplication());
        assertEquals(200, response.code);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void fetchesAScaledThumbnail() throws Exception {
        handler.login(NasStandInRule.USER, NasStandInRule.PASSWORD);
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png",
                new File(standIn.folder, "share/docs/photo.png"));
        ThumbnailRequest request = new ThumbnailRequest();
        request.baseUrl = FileUtil.encodePath("/share/docs/photo.png");
        // Size "M" scales the 800x600 image to 160x120, which keeps the 4:3 ratio.
        request.size = "M";
        ApiResponse response = request.execute();
        assertEquals(200, response.code);
        BitmapDrawable thumb = (BitmapDrawable) response.data;
        assertEquals(160, thumb.getBitmap().getWidth());
        assertEquals(120, thumb.getBitmap().getHeight());

        File cache = new File(local.getRoot(), "photo_L");
        // Size "L" gives 320 pixels of width and is written to the cache file rather than returned
        // as a drawable.
        assertEquals(200, handler.downloadCache(new CancelMonitor(0), item("/share/docs/photo.png", false), "L", cache.getPath()).code);
        assertEquals(320, ImageIO.read(cache).getWidth());
    }
}
