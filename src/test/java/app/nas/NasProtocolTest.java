package app.nas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.media.FileUtil;
import app.model.file.FileItem;
import app.model.file.FileListing;
import app.model.file.NasFileInfo;
import app.network.CommandResult;
import testsupport.NasStandInRule;

/** The backup client (app.nas over app.network) against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NasProtocolTest {
    @Rule
    public NasStandInRule standIn = new NasStandInRule();
    @Rule
    public TemporaryFolder local = new TemporaryFolder();

    NasProtocol protocol;

    @Before
    public void connect() throws Exception {
        standIn.write("share/photos/old.jpg", "0123456789");
        jp.co.belviren.WebAccess.Storage.data.nas.Nas nas = standIn.nas();
        assertEquals(200, nas.getRedirectStatus());
        protocol = new NasProtocol(nas);
        protocol.username = NasStandInRule.USER;
        protocol.password = NasStandInRule.PASSWORD;
    }

    /**
     * The name is the last path segment, for example "old.jpg" for "/share/photos/old.jpg"; the
     * trailing numbers are passed as zero.
     */
    static NasFileInfo item(String path, boolean directory) {
        return new NasFileInfo(new File(path).getName(), path, directory, Boolean.TRUE, 0L, 0, 0, 0);
    }

    /**
     * Lists the folder with fetchFile and returns the child with exactly that name, or null if
     * none matches; a failed listing fails the test.
     */
    FileItem listed(String folder, String name) {
        CommandResult result = protocol.fetchFile(item(folder, true));
        assertTrue(result.isSuccess());
        for (FileItem item : ((FileListing) result.data).children) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void logsInListsMakesAFolderAndUploadsAFile() throws Exception {
        assertEquals(200, protocol.login().code);
        // 10 is the byte length of "0123456789" written in connect.
        assertEquals(10L, listed("/share/photos", "old.jpg").getSize());

        NasMkdirProtocol mkdir = new NasMkdirProtocol();
        // The path is encoded before use, including the space in "2024 trip".
        mkdir.dirSuffix = FileUtil.encodePath("/share/photos/2024 trip");
        assertTrue(mkdir.mkdir(protocol.connection).isSuccess());

        byte[] data = new byte[30000];
        // A fixed seed gives the same 30000 bytes on every run.
        new Random(2).nextBytes(data);
        File photo = local.newFile("IMG_0001.jpg");
        Files.write(photo.toPath(), data);
        NasUploadProtocol upload = new NasUploadProtocol();
        upload.filePath = photo.getPath();
        upload.dstPath = FileUtil.encodePath("/share/photos/2024 trip");
        CommandResult uploaded = upload.uploadWithSessionRetry(protocol.connection);
        assertEquals(200, uploaded.code);
        // The upload's detail is the temporary name it stored the file under. The rename to the
        // real name is a separate command.
        String tempPath = "/share/photos/2024 trip/" + uploaded.detail;
        assertEquals(200, protocol.rename(item(tempPath, false), "IMG_0001.jpg").code);

        assertEquals(30000L, listed("/share/photos/2024 trip", "IMG_0001.jpg").getSize());
        assertArrayEquals(data, Files.readAllBytes(new File(standIn.folder, "share/photos/2024 trip/IMG_0001.jpg").toPath()));
    }

    @Test
    public void anExpiredSessionIsLoggedInAgainAndTheCommandRetriedOnce() {
        assertEquals(200, protocol.login().code);
        // After the login, the server drops its sessions, so the rename's first attempt is
        // refused. A 200 and the moved file show that the client logged in again and sent the
        // rename once more.
        standIn.server.expireSessions();
        assertEquals(200, protocol.rename(item("/share/photos/old.jpg", false), "new.jpg").code);
        assertTrue(new File(standIn.folder, "share/photos/new.jpg").isFile());
        assertFalse(new File(standIn.folder, "share/photos/old.jpg").exists());
    }

    @Test
    public void aDownloadResumesFromThePartialFile() throws Exception {
        assertEquals(200, protocol.login().code);
        byte[] data = new byte[25000];
        new Random(3).nextBytes(data);
        Files.write(new File(standIn.folder, "share/photos/big.bin").toPath(), data);
        File dir = local.newFolder("downloads");
        // The first 12000 of 25000 bytes are already in the local file. The download starts at
        // that offset and gets 206 for the range, and the joined file must equal all 25000 bytes.
        Files.write(new File(dir, "big.bin").toPath(), Arrays.copyOf(data, 12000));

        ShadowEnvironment.addExternalDir(local.newFolder("external").getPath());
        // NasDownload reads the app context from a static field, so it is set before the download
        // is built.
        NasDownload.appContext = RuntimeEnvironment.getApplication();
        NasDownload download = new NasDownload(12000);
        download.token = "/share/photos/big.bin";
        download.filePath = dir.getPath();
        download.fileName = "big.bin";
        download.tempFilePath = new File(local.getRoot(), "big.bin_temp").getPath();
        download.totalSize = data.length;
        assertEquals(206, download.execute(protocol.connection).code);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "big.bin").toPath()));
    }
}
