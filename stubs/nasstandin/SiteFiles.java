/*
 * Stand-in for the web services the app reads at start, served from the stand-in's site folder
 * (--site): any file there is served as it is (e.g. privacy/version.json, the privacy-policy
 * version JSON {"version":..,"last_modified":..,"notice_period":..}); the NAS-preference update
 * definition update/version.xml and its zip update/CallaRelPreference.zip are made from
 * update/CallaRelPreference.xml (version from its <version>, size and MD5 of the zip), and the
 * icons are update/images/<name>.png.
 */
package nasstandin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class SiteFiles {
    static final String DEFINITION = "/update/version.xml";
    static final String ZIP = "/update/CallaRelPreference.zip";
    static final String PREFERENCE = "update/CallaRelPreference.xml";

    final NasStandIn nas;

    SiteFiles(NasStandIn nas) {
        this.nas = nas;
    }

    /** True when the path was answered from the site folder. */
    boolean handle(HttpExchange ex, String path) throws IOException {
        if (nas.site == null || path.length() < 2) {
            return false;
        }
        File f = NasRpc.file(nas.site, path);
        if (f != null && f.isFile()) {
            String mime = URLConnection.guessContentTypeFromName(f.getName());
            NasStandIn.send(ex, 200, mime != null ? mime : "application/octet-stream", Files.readAllBytes(f.toPath()));
            return true;
        }
        File preference = new File(nas.site, PREFERENCE);
        if (!preference.isFile() || !(path.equals(DEFINITION) || path.equals(ZIP))) {
            return false;
        }
        byte[] zip = zip(preference);
        if (path.equals(ZIP)) {
            NasStandIn.send(ex, 200, "application/zip", zip);
            return true;
        }
        String xml = new String(Files.readAllBytes(preference.toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<version>\\s*([^<]*?)\\s*</version>").matcher(xml);
        String version = m.find() ? m.group(1) : "0.0.0";
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = (host != null ? "http://" + host : nas.url()) + "/update";
        String definition = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<version_information>\n"
                + "<nas_icon_preference_information>\n<version>" + version + "</version>\n"
                + "<binary_url>" + base + "/CallaRelPreference.zip</binary_url>\n"
                + "<size>" + zip.length + "</size>\n<md5checksum>" + md5(zip) + "</md5checksum>\n"
                + "</nas_icon_preference_information>\n"
                + "<nas_images_information>\n<version>" + version + "</version>\n"
                + "<binary_url>" + base + "/images</binary_url>\n"
                + "</nas_images_information>\n</version_information>\n";
        NasStandIn.send(ex, 200, "text/xml; charset=UTF-8", definition);
        return true;
    }

    /** The preference XML in a zip; the entry time is the file's, so the bytes stay the same. */
    static byte[] zip(File preference) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry(preference.getName());
            entry.setTime(preference.lastModified());
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(preference.toPath()));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
