/*
 * Serves as a task-completion listener whose target object depends on an integer kind: the
 * constructors pick a HashMap, an ArrayList, an ArrayDeque or a TimedPool, while toString and
 * onComplete read the target as other types. onComplete fills an OssLicensesActivity with a
 * license screen. It loads resources for the license package, inflates the layout and finds its
 * views by resource name. It then reads the license text from the app's raw resource or from an
 * entry in a jar file, shows it, and may post a scroll.
 */
package app.ui;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.oss.licenses.OssLicensesActivity;

import checks.ExceptionUtils;
import licenses.LicenseResources;
import licenses.ResourcePair;
import licenses.ScrollToPosition;
import model.LicenseEntry;
import pool.TimedPool;
import scheduling.Scheduler;
import tasks.PendingTask;
import tasks.TaskCompleteListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import jp.co.belviren.WebAccess.R;

public final class LicenseLoadCallback implements TaskCompleteListener {
    public int kind;
    /**
     * Held as Object; its real type comes from the constructor used and is cast back by whichever
     * method reads it, so a target that does not match the kind fails with ClassCastException at
     * that cast.
     */
    public final Object target;

    public LicenseLoadCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Chooses the target from kind: 1 gives a HashMap, 2 an ArrayList, 8 a TimedPool on the shared
     * scheduler with minutes as its unit, and any other value an ArrayDeque; for example, kind 5
     * yields an empty ArrayDeque.
     */
    public LicenseLoadCallback(int kind) {
        this.kind = kind;
        if (kind != 1) {
            if (kind != 2) {
                if (kind != 8) {
                    this.target = new ArrayDeque();
                    return;
                } else {
                    TimeUnit timeoutUnit = TimeUnit.MINUTES;
                    ExceptionUtils.checkNotNull(timeoutUnit, "timeUnit");
                    this.target = new TimedPool(Scheduler.shared, timeoutUnit);
                    return;
                }
            }

            this.target = new ArrayList();
            return;
        }

        this.target = new HashMap();
    }

    /**
     * Wraps an existing pool; kind is fixed at 8 to match the pool target that the int constructor
     * builds for that kind.
     */
    public LicenseLoadCallback(TimedPool pool) {
        this.kind = 8;
        this.target = pool;
    }

    /**
     * Works like kind 8 in the int constructor but with a caller-chosen unit; checkNotNull rejects
     * a null unit before any pool is built.
     */
    public LicenseLoadCallback(TimeUnit timeUnit) {
        this.kind = 8;
        ExceptionUtils.checkNotNull(timeUnit, "timeUnit");
        this.target = new TimedPool(Scheduler.shared, timeUnit);
    }

    @Override
    public final String toString() {
        // Only kind 7 has its own text, and it expects a String target, so "abc" becomes "<abc>";
        // every other kind falls back to Object.toString.
        switch (this.kind) {
            case 7:
                StringBuilder localStringBuilder = new StringBuilder("<");
                localStringBuilder.append((String)this.target);
                localStringBuilder.append(">");
                return localStringBuilder.toString();
        }
        return super.toString();
    }

    @Override
    public final void onComplete(PendingTask task) {
        // The target must be an OssLicensesActivity here, whatever kind was passed in.
        OssLicensesActivity localOssLicensesActivity = (OssLicensesActivity) this.target;
        // Nothing is built once the activity is destroyed or finishing, so no views are created
        // for a screen that is going away.
        if (!localOssLicensesActivity.isDestroyed()) {
            if (localOssLicensesActivity.isFinishing())
                return;
            String packageName = localOssLicensesActivity.getPackageName();
            String licensePackage;
            if (!localOssLicensesActivity.F.g()) {
                licensePackage = packageName;
            } else {
                licensePackage = (String) localOssLicensesActivity.F.e();
            }
            LicenseResources licenseLoader = localOssLicensesActivity.G;
            // The returned pair is stored in H and read back for each lookup below: first is cast
            // to Resources, and second gives the package name passed to getIdentifier.
            ResourcePair resourceData = LicenseResources.load(localOssLicensesActivity, licensePackage);
            localOssLicensesActivity.H = resourceData;
            licenseLoader = localOssLicensesActivity.G;
            LayoutInflater layoutInflater = localOssLicensesActivity.getLayoutInflater();
            resourceData = localOssLicensesActivity.H;
            Resources resources = (Resources) resourceData.first;
            // The layout and both views are found by name in that package's resources, so those
            // names must exist there; getIdentifier returns 0 for a name it cannot find.
            int layoutId = resources.getIdentifier("libraries_social_licenses_license_activity", "layout", (String) resourceData.second);
            XmlResourceParser parser = resources.getXml(layoutId);
            localOssLicensesActivity.setContentView(layoutInflater.inflate(parser, null, false));
            licenseLoader = localOssLicensesActivity.G;
            resourceData = localOssLicensesActivity.H;
            int id2 = ((Resources) resourceData.first).getIdentifier("license_activity_scrollview", "id", (String) resourceData.second);
            localOssLicensesActivity.B = (ScrollView) localOssLicensesActivity.findViewById(id2);
            licenseLoader = localOssLicensesActivity.G;
            resourceData = localOssLicensesActivity.H;
            int id3 = ((Resources) resourceData.first).getIdentifier("license_activity_textview", "id", (String) resourceData.second);
            localOssLicensesActivity.C = (TextView) localOssLicensesActivity.findViewById(id3);
            if (localOssLicensesActivity.E.g()) {
                localOssLicensesActivity.A = (String) localOssLicensesActivity.E.e();
            }
            String licenseText = localOssLicensesActivity.A;
            // Text is loaded only when none is set yet; the entry's offset and length select the
            // slice to read.
            if (licenseText == null || licenseText.isEmpty()) {
                String content = null;
                LicenseEntry data2 = localOssLicensesActivity.z;
                long resId = data2.offset;
                String path = data2.path;
                int arrayId = data2.length;
                // An empty path means the text comes from this app's own third_party_licenses raw
                // resource; otherwise the same resource is read from inside the jar at path.
                if (path.isEmpty()) {
                    content = androidx.activity.m_2.G(localOssLicensesActivity, "third_party_licenses", resId, arrayId);
                } else {
                    JarFile jarFile = null;
                    try {
                        jarFile = new JarFile(path);
                        JarEntry entry = jarFile.getJarEntry("res/raw/third_party_licenses");
                        if (entry != null) {
                            InputStream stream = jarFile.getInputStream(entry);
                            content = androidx.activity.m_2.H(stream, resId, arrayId);
                        }
                    } catch (IOException e) {
                        // Read errors are rethrown as unchecked exceptions, because onComplete
                        // declares no checked exceptions.
                        throw new RuntimeException("Failed to read license text.", e);
                    } finally {
                        // The jar is closed whether or not reading succeeded; an error while
                        // closing is ignored, so it cannot replace the read result or the original
                        // error.
                        if (jarFile != null) {
                            try {
                                jarFile.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    // Null content after the jar branch is treated as fatal, and the message names
                    // the jar path.
                    if (content == null) {
                        throw new RuntimeException(path + " does not contain res/raw/third_party_licenses");
                    }
                }
                localOssLicensesActivity.A = content;
            }
            // Only the empty-path branch can leave A null at this point, and in that case the
            // localized error text is shown instead.
            if (localOssLicensesActivity.A == null) {
                localOssLicensesActivity.A = localOssLicensesActivity.getString(R.string.license_content_error);
            }
            localOssLicensesActivity.C.setText(localOssLicensesActivity.A);
            int selId = localOssLicensesActivity.D;

            // A non-zero D posts a ScrollToPosition on the scroll view, so it runs after this
            // method returns and after the text just set is in place.
            if (selId != 0) {
                localOssLicensesActivity.B.post(new ScrollToPosition(this));
            }
        }
    }
}
