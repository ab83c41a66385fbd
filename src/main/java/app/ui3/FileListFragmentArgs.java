/*
 * Turns a navigation argument Bundle into typed values for a file list screen, kept in a map keyed
 * by argument name. fromBundle fills the map by checking each key in turn and throws on the first
 * missing required argument, so an instance it returns holds all five keys. The getters read that
 * map, and equals, hashCode and toString are built from the getters, so two instances match when
 * every stored key and value matches.
 */
package app.ui3;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfoSerializable;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public final class FileListFragmentArgs {

    /**
     * Raw map of argument name to value; an instance made with the implicit constructor starts
     * empty, and its boolean getters would then unbox null and throw NullPointerException.
     */
    public final HashMap values = new HashMap<>();

    public static FileListFragmentArgs fromBundle(Bundle bundle) {
        FileListFragmentArgs args = new FileListFragmentArgs();
        // The class loader must be set before bundle.get so the Bundle can unmarshal the app's Nas
        // and NasContentInfoSerializable classes.
        bundle.setClassLoader(FileListFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("targetNas")) {
            if (!Parcelable.class.isAssignableFrom(Nas.class) && !Serializable.class.isAssignableFrom(Nas.class)) {
                throw new UnsupportedOperationException(Nas.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            // bundle.get returns Object; a stored value of another type throws ClassCastException
            // at this cast.
            Nas targetNas = (Nas) bundle.get("targetNas");
            if (targetNas == null) {
                throw new IllegalArgumentException("Argument \"targetNas\" is marked as non-null but was passed a null value.");
            }
            args.values.put("targetNas", targetNas);
        } else {
            throw new IllegalArgumentException("Required argument \"targetNas\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("targetDirectoryInfo")) {
            if (!Parcelable.class.isAssignableFrom(NasContentInfoSerializable.class) && !Serializable.class.isAssignableFrom(NasContentInfoSerializable.class)) {
                throw new UnsupportedOperationException(NasContentInfoSerializable.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            // Unlike targetNas and title, a null targetDirectoryInfo is stored as is, so
            // getTargetDirectoryInfo can return null.
            args.values.put("targetDirectoryInfo", (NasContentInfoSerializable) bundle.get("targetDirectoryInfo"));
        } else {
            throw new IllegalArgumentException("Required argument \"targetDirectoryInfo\" is missing and does not have an android:defaultValue");
        }
        // The two boolean flags are optional and default to false when absent.
        if (bundle.containsKey("isShowSharedFileList")) {
            args.values.put("isShowSharedFileList", Boolean.valueOf(bundle.getBoolean("isShowSharedFileList")));
        } else {
            args.values.put("isShowSharedFileList", Boolean.FALSE);
        }
        if (bundle.containsKey("title")) {
            String title = bundle.getString("title");
            if (title == null) {
                throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
            }
            args.values.put("title", title);
        } else {
            throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("onLogout")) {
            args.values.put("onLogout", Boolean.valueOf(bundle.getBoolean("onLogout")));
        } else {
            args.values.put("onLogout", Boolean.FALSE);
        }
        return args;
    }

    public final boolean isShowSharedFileList() {
        // Unboxes the stored Boolean; fromBundle always stores one, defaulting to false.
        return (Boolean) this.values.get("isShowSharedFileList");
    }

    public final boolean isOnLogout() {
        return (Boolean) this.values.get("onLogout");
    }

    public final NasContentInfoSerializable getTargetDirectoryInfo() {
        return (NasContentInfoSerializable) this.values.get("targetDirectoryInfo");
    }

    public final Nas getTargetNas() {
        return (Nas) this.values.get("targetNas");
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || FileListFragmentArgs.class != object.getClass()) {
            return false;
        }
        FileListFragmentArgs that = (FileListFragmentArgs) object;
        // Each argument is compared first by key presence, then by value with a null-aware equals.
        if (this.values.containsKey("targetNas") != that.values.containsKey("targetNas")) {
            return false;
        }
        if (getTargetNas() != null ? !getTargetNas().equals(that.getTargetNas()) : that.getTargetNas() != null) {
            return false;
        }
        if (this.values.containsKey("targetDirectoryInfo") != that.values.containsKey("targetDirectoryInfo")) {
            return false;
        }
        if (getTargetDirectoryInfo() != null ? !getTargetDirectoryInfo().equals(that.getTargetDirectoryInfo()) : that.getTargetDirectoryInfo() != null) {
            return false;
        }
        if (this.values.containsKey("isShowSharedFileList") != that.values.containsKey("isShowSharedFileList") || isShowSharedFileList() != that.isShowSharedFileList() || this.values.containsKey("title") != that.values.containsKey("title")) {
            return false;
        }
        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
            return false;
        }
        if (this.values.containsKey("onLogout") != that.values.containsKey("onLogout") || isOnLogout() != that.isOnLogout()) {
            return false;
        }
        return true;
    }

    public final String getTitle() {
        return (String) this.values.get("title");
    }

    @Override
    public final int hashCode() {
        // 31-multiplier chain over the five getters, with null objects and false flags adding 0
        // and true adding 1; when all five add 0 the result is 31^5 = 28629151. Int overflow wraps
        // silently.
        return (((((((((31 * 1) + (getTargetNas() != null ? getTargetNas().hashCode() : 0)) * 31) + (getTargetDirectoryInfo() != null ? getTargetDirectoryInfo().hashCode() : 0)) * 31) + (isShowSharedFileList() ? 1 : 0)) * 31) + (getTitle() != null ? getTitle().hashCode() : 0)) * 31) + (isOnLogout() ? 1 : 0);
    }

    @Override
    public final String toString() {
        return "FileListFragmentArgs{targetNas=" + getTargetNas() + ", targetDirectoryInfo=" + getTargetDirectoryInfo() + ", isShowSharedFileList=" + isShowSharedFileList() + ", title=" + getTitle() + ", onLogout=" + isOnLogout() + "}";
    }
}
