/*
 * Handles the HTTP reply for one download in a chain of preference downloads. It saves the body as
 * a zip in a temporary icon folder, checks its length and MD5 when those are set, and extracts the
 * preference XML. It then parses that XML, moves it into the icon root folder and reloads the
 * preference loader. The job, the list and the index are shared across the chain. Each success
 * starts the download at index + 1, or finishes the job after the last item, and failed checks
 * call onUpdateFailed.
 */
package app.nas.preference;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import info.AppInfo;
import jp.co.belviren.WebAccess.WebAccessApplication;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import parser.IconListParser;
import app.callarel.IconPreferenceLoader;

import org.xmlpull.v1.XmlPullParser;

public final class NasPreferenceDownloadCallback implements Callback {
    public final NasPreferenceUpdater job;
    public final AppInfo config;
    public final int index;
    /**
     * The whole list being worked through, passed unchanged from one callback to the next; index
     * is this download's position in it.
     */
    public final List items;

    @Override
    public final void onResponse(Call call, Response response2) throws IOException {
        try {
            AppInfo appInfo = this.config;
            List list = this.items;
            if (response2.isSuccessful()) {
                ResponseBody body = response2.body();
                if (body == null) {
                    Log.e("NASPreferenceUpdater", "download failed");
                    this.job.onUpdateFailed();
                    return;
                }
                NasPreferenceUpdater nasPreferenceUpdater = this.job;
                String tempIconDir = NasPreferenceUpdater.getTempIconDir(nasPreferenceUpdater.context);
                if (tempIconDir == null) {
                    Log.e("NASPreferenceUpdater", "prefTmpDir is null");
                    onFailure(call, new IOException("Failed"));
                    return;
                }
                long expectedLength = appInfo.length;
                // An expected length of 0 turns the size check off. OkHttp reports -1 when the
                // server sends no Content-Length, so with an expected 2048 such a reply fails
                // here.
                if (expectedLength != 0) {
                    long contentLength = body.contentLength();
                    if (contentLength != expectedLength) {
                        Log.e("NASPreferenceUpdater", "file length not equal");
                        this.job.onUpdateFailed();
                        return;
                    }
                }
                // The fixed name means each download overwrites the zip left by the one before.
                File file = new File(tempIconDir, "CallaRelPreference.zip");
                InputStream inputStream = body.byteStream();
                boolean saved;
                try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        bufferedOutputStream.write(buffer, 0, read);
                    }
                    // Reached only when the copy loop ends without an exception, so a partly
                    // written file counts as not saved.
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
                if (!saved) {
                    Log.e("NASPreferenceUpdater", "zip file cannot save");
                    this.job.onUpdateFailed();
                    return;
                }
                // Verify the downloaded archive against the expected MD5 checksum, if one is given
                if (appInfo.md5 != null) {
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                        DigestInputStream digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
                        // Reading through the DigestInputStream feeds every byte to messageDigest;
                        // the loop body has nothing else to do.
                        while (digestInputStream.read() != -1) {
                        }
                        byte[] digest = messageDigest.digest();
                        StringBuilder sb = new StringBuilder();
                        for (byte b : digest) {
                            // Masking turns the signed byte into 0 to 255, for example -1 becomes
                            // 255 ("ff"). Values below 16 are padded, so 10 becomes "0a". The
                            // result is lowercase hex, so the comparison below fails when an
                            // expected value is written in uppercase.
                            int value = b & 255;
                            if (value < 16) {
                                sb.append("0");
                            }
                            sb.append(Integer.toString(value, 16));
                        }
                        String hex = sb.toString();
                        if (!appInfo.md5.equals(hex)) {
                            Log.e("NASPreferenceUpdater", "file md5 is not equal");
                            this.job.onUpdateFailed();
                            return;
                        }
                    } catch (NoSuchAlgorithmException e) {
                        this.job.onUpdateFailed();
                        return;
                    }
                }
                File xmlFile = new File(tempIconDir, "CallaRelPreference.xml");
                // Extract only the preference XML entry from the archive
                try (FileInputStream fileInputStream2 = new FileInputStream(file);
                     ZipInputStream zipInputStream = new ZipInputStream(fileInputStream2)) {
                    while (true) {
                        ZipEntry nextEntry = zipInputStream.getNextEntry();
                        if (nextEntry == null) {
                            break;
                        }
                        // Other entries are skipped. If no entry has this name, nothing is
                        // written, and the parser below opens whatever already sits at xmlFile.
                        if ("CallaRelPreference.xml".equals(nextEntry.getName())) {
                            try (BufferedOutputStream bufferedOutputStream2 = new BufferedOutputStream(new FileOutputStream(xmlFile))) {
                                byte[] buffer2 = new byte[1024];
                                while (true) {
                                    int read2 = zipInputStream.read(buffer2);
                                    if (read2 == -1) {
                                        break;
                                    }
                                    bufferedOutputStream2.write(buffer2, 0, read2);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    this.job.onUpdateFailed();
                    return;
                }
                // The XML is checked before it is moved, so a file that does not parse never
                // replaces the installed preference file.
                XmlPullParser parser = IconPreferenceLoader.openXmlParser(xmlFile);
                if (!new IconListParser().read(parser)) {
                    Log.e("NASPreferenceUpdater", "cannot parse preference xml file");
                    this.job.onUpdateFailed();
                    return;
                }
                IconPreferenceLoader iconPreferenceLoader = WebAccessApplication.preferenceManager;
                boolean renamed;
                if (!xmlFile.exists()) {
                    renamed = false;
                } else {
                    Context context = iconPreferenceLoader.context;
                    // renameTo moves the file into the icon root folder. load() runs only after a
                    // successful move, so the loader never reloads from a half-installed state.
                    renamed = xmlFile.renameTo(new File(NasPreferenceUpdater.getIconRootDir(context), "CallaRelPreference.xml"));
                    if (renamed) {
                        iconPreferenceLoader.load();
                    }
                }
                if (!renamed) {
                    Log.e("NASPreferenceUpdater", "cannot save preference xml file");
                    this.job.onUpdateFailed();
                    return;
                }
                // With a list of 3, index 0 moves on to startUpdate(1, list) and index 2 calls
                // finishSuccess.
                int current = this.index;
                int next = current + 1;
                if (next < list.size()) {
                    this.job.startUpdate(next, list);
                } else {
                    NasPreferenceUpdater.finishSuccess(this.job);
                }
            } else {
                Log.e("NASPreferenceUpdater", "download failed");
                this.job.onUpdateFailed();
            }
        } finally {
            // Runs on every return above, including the early failure exits, so the response and
            // its body are always released.
            response2.close();
        }
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // Also called directly from onResponse when the temp folder is null, with a locally made
        // IOException. The exception is not logged; only the call is.
        Log.d("NASPreferenceUpdater", "onFailure:" + call);
        this.job.onUpdateFailed();
    }

    public NasPreferenceDownloadCallback(NasPreferenceUpdater nasPreferenceUpdater, AppInfo appInfo, int i, List list) {
        this.job = nasPreferenceUpdater;
        this.config = appInfo;
        this.index = i;
        this.items = list;
    }
}
