package cache;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.co.belviren.WebAccess.SmaphoBackup.util.MobileUtil;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import jp.co.belviren.WebAccess.WebAccessApplication;

/**
 * Cache for connection to the name-lookup server.
 * 
 * - Access interval limit
 *   Minimum 6 seconds is needed before each transaction.
 * - Cache limit
 *   Resolved IP is valid for only 10 seconds in the client.
 */
public class RedirectCache {

    public static final String TAG = "nasCache";
    
    /** transaction interval */
    public static final long SERVER_LIMIT_SEC = 6;
    
    /** cache time length */
    public static final long SERVER_CACHE_SEC = 10;

    /** Resolved addresses by NAS name, the Wi-Fi network they were resolved on, and the last lookup time. */
    public static final HashMap<String, RedirectCache> cacheMap = new HashMap<>();
    public static String lastAccessSSID;
    public static long lastAccessTime;
    
    /**
     * Creation time in milliseconds. Entries count as expired once 10 s have passed since this
     * value.
     */
    public long mGetDate;
    public String mIPString;
    
    public RedirectCache() {
        mGetDate = System.currentTimeMillis();
    }
    
    /**
     * Get IP URL from absolute URL. 
     */
    public static String getIPString(String urlString) {
        String ipString;
        try {
            URL url = new URL(urlString);
            String protocol = url.getProtocol();
            String authority = url.getAuthority();
            ipString = String.format(Locale.US, "%s://%s/", protocol, authority);
        } catch (MalformedURLException e) {
            Log.e(TAG, urlString + " is not URL", e);
            ipString = null;
        }
        return ipString;
    }
    
    /**
     * get URL of actual server from the lookup cache.
     */
    public static String getCachedUrl(String urlString,
                                              RedirectCache cache) {
        String redirectURLString;
        try {
            URL url = new URL(urlString);
            String path = url.getPath();
            if (path != null) {
                // The search starts at index 1 to skip the leading slash, which drops the first
                // path segment. Example: "/nas1/dir/a.txt" gives "dir/a.txt", and "/nas1" alone
                // maps to mIPString. cache must be non-null here.
                int firstSlashIndex = path.indexOf("/", 1);
                if (firstSlashIndex != -1) {
                    String absolutePath = path.substring(firstSlashIndex + 1);
                    redirectURLString = cache.mIPString + absolutePath;
                } else if (path.startsWith("/")) {
                    redirectURLString = cache.mIPString;
                } else {
                    redirectURLString = null;
                }
            } else {
                redirectURLString = null;
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, urlString + " is not URL", e);
            redirectURLString = null;
        }
        return redirectURLString;
    }
    
    /**
     * get the lookup cache.
     */
    public static RedirectCache lookup(String urlString) {
        RedirectCache cache;
        // check whether connected to a different WiFi network
        {
            String currentSsid = MobileUtil.nowConnectingSSID();
            // A null stored SSID never matches, and neither does a null current SSID. Either case
            // clears every entry, not only this NAS's.
            if (lastAccessSSID == null
                    || !lastAccessSSID.equals(currentSsid)) {
                // clear cache if connecting to a different WiFi network
                Log.d(TAG, "clear lookup cache");
                cacheMap.clear();
                cache = null;
            } else {
                cache = null;
                String nasName = Nas.parseShareName(urlString);
                Log.d(TAG, "lookup name " + nasName);
                if (nasName != null) {
                    cache = cacheMap.get(nasName);
                }
                if (cache != null) {
                    long current = System.currentTimeMillis();
                    // use cache if cache is alive
                    long diff = current - cache.mGetDate;
                    // Expired entries stay in the map and are only ignored here. The next put for
                    // the same name replaces them.
                    if (diff < TimeUnit.SECONDS.toMillis(SERVER_CACHE_SEC)) {
                        Log.d(TAG, "use lookup cache " + nasName + " -> " + cache.mIPString);
                    } else {
                        Log.d(TAG, String.format(Locale.US,
                                "find lookup cache %s -> %s before %.1f sec",
                                nasName, cache.mIPString, diff / 1000.0f));
                        cache = null;
                    }
                } else {
                    Log.d(TAG, "lookup cache not found");
                }
            }
        }
        return cache;
    }

    /**
     * sleep not to frequently transact.
     */
    public static void beginRequest() {
        long currentTime = System.currentTimeMillis();
        long sleepLength;
        // Example: last access 2.5 s ago gives a sleep of 3.5 s. Once 6 s or more have passed,
        // there is no wait.
        long diff = currentTime - lastAccessTime;
        Log.d(TAG, String.format(Locale.US,
                "lookup access before %.1f sec", diff / 1000.0f));
        if (diff < TimeUnit.SECONDS.toMillis(SERVER_LIMIT_SEC)) {
            try {
                sleepLength = TimeUnit.SECONDS.toMillis(SERVER_LIMIT_SEC) - diff;
                Log.d(TAG, String.format("lookup / sleep %.1f sec", sleepLength / 1000.0f));
                Thread.sleep(sleepLength);
            } catch (InterruptedException e) {
                Log.e(TAG, "sleep interrupted");
            }
        }
    }

    /**
     * record transactioned time.
     */
    public static void endRequest() {
        // The next beginRequest measures its interval from this moment.
        lastAccessTime = System.currentTimeMillis();
    }

    /**
     * put the lookup cache.
     */
    public static void put(String urlString, String nasName) {
        try {
            URL url = new URL(urlString);
            // When the host is the lookup server itself, no redirect happened, so there is no
            // address to cache.
            if (WebAccessApplication.nasUrl.equals(url.getHost())) {
                // nothing to do if access URL is the lookup server itself
                Log.d(TAG, "not redirected by the lookup server. skip cache " + urlString);
            } else if (nasName == null) {
                Log.d(TAG, "not put lookup cache (nas name unrecognized)");
            } else {
                // A new entry is stamped with the current time, so each put restarts the 10 s
                // lifetime and replaces any entry with the same name.
                RedirectCache cache = new RedirectCache();
                String ipString = RedirectCache.getIPString(urlString);
                if (ipString != null) {
                    cache.mIPString = ipString;
                    cacheMap.put(nasName, cache);
                    Log.d(TAG, "put lookup cache " + nasName + " -> " + cache.mIPString);
                } else {
                    Log.d(TAG, "not put lookup cache (message unrecognized)");
                }
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "cannot get host " + urlString);
        }
        // The SSID is recorded even when nothing was cached or the URL was malformed. The next
        // lookup compares against this network.
        lastAccessSSID = MobileUtil.nowConnectingSSID();
    }
}
