/*
 * Unpacks and holds the three navigation arguments of the file view screen. fromBundle copies them
 * out of a Bundle into the arguments map, checking along the way that the required ones are
 * present. The getters read them back by key with casts. equals, hashCode and toString all go
 * through those getters, so they expect a map that fromBundle has filled.
 */
package app.ui3;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfoSerializable;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public final class FileViewFragmentArgs {
    /**
     * Keyed by "targetImageIdx" (an Integer), "targetNas" (a Nas) and "targetContentInfo" (a
     * NasContentInfoSerializable). fromBundle puts all three keys, so on a filled instance
     * containsKey is true for each.
     */
    public final HashMap arguments = new HashMap();

    public static FileViewFragmentArgs fromBundle(Bundle bundle) {
        FileViewFragmentArgs fileViewFragmentArgs = new FileViewFragmentArgs();
        // The bundle's class loader is set to the app's so that bundle.get can unpack the Nas and
        // content info objects stored in it.
        bundle.setClassLoader(FileViewFragmentArgs.class.getClassLoader());
        boolean hasImageIdx = bundle.containsKey("targetImageIdx");
        HashMap map = fileViewFragmentArgs.arguments;
        // A missing index becomes -1, so the stored value is never null. For example, a bundle
        // holding only the other two keys yields an index of -1.
        map.put("targetImageIdx", Integer.valueOf(hasImageIdx ? bundle.getInt("targetImageIdx") : -1));
        if (!bundle.containsKey("targetNas")) {
            throw new IllegalArgumentException("Required argument \"targetNas\" is missing and does not have an android:defaultValue");
        }
        if (!Parcelable.class.isAssignableFrom(Nas.class) && !Serializable.class.isAssignableFrom(Nas.class)) {
            throw new UnsupportedOperationException(Nas.class.getName().concat(" must implement Parcelable or Serializable or must be an Enum."));
        }
        Nas nas = (Nas) bundle.get("targetNas");
        if (nas == null) {
            throw new IllegalArgumentException("Argument \"targetNas\" is marked as non-null but was passed a null value.");
        }
        map.put("targetNas", nas);
        if (!bundle.containsKey("targetContentInfo")) {
            throw new IllegalArgumentException("Required argument \"targetContentInfo\" is missing and does not have an android:defaultValue");
        }
        if (!Parcelable.class.isAssignableFrom(NasContentInfoSerializable.class) && !Serializable.class.isAssignableFrom(NasContentInfoSerializable.class)) {
            throw new UnsupportedOperationException(NasContentInfoSerializable.class.getName().concat(" must implement Parcelable or Serializable or must be an Enum."));
        }
        // Unlike targetNas, the content info key must be present but its value may be null. equals
        // and hashCode both allow for a null here.
        map.put("targetContentInfo", (NasContentInfoSerializable) bundle.get("targetContentInfo"));
        return fileViewFragmentArgs;
    }

    public final NasContentInfoSerializable getTargetContentInfo() {
        return (NasContentInfoSerializable) this.arguments.get("targetContentInfo");
    }

    public final int getTargetImageIdx() {
        // Unboxing throws NullPointerException when the key is absent, as in an instance made with
        // the default constructor instead of fromBundle.
        return ((Integer) this.arguments.get("targetImageIdx")).intValue();
    }

    public final Nas getTargetNas() {
        return (Nas) this.arguments.get("targetNas");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FileViewFragmentArgs fileViewFragmentArgs = (FileViewFragmentArgs) obj;
        HashMap map = this.arguments;
        // Both sides must agree on whether each key is present before their values are compared.
        // For two instances filled by fromBundle, this test fails only when the indices differ.
        if (map.containsKey("targetImageIdx") != fileViewFragmentArgs.arguments.containsKey("targetImageIdx") || getTargetImageIdx() != fileViewFragmentArgs.getTargetImageIdx() || map.containsKey("targetNas") != fileViewFragmentArgs.arguments.containsKey("targetNas")) {
            return false;
        }
        if ((getTargetNas() != null ? !getTargetNas().equals(fileViewFragmentArgs.getTargetNas()) : fileViewFragmentArgs.getTargetNas() != null) || map.containsKey("targetContentInfo") != fileViewFragmentArgs.arguments.containsKey("targetContentInfo")) {
            return false;
        }
        if (getTargetContentInfo() != null) {
            return getTargetContentInfo().equals(fileViewFragmentArgs.getTargetContentInfo());
        }
        return fileViewFragmentArgs.getTargetContentInfo() == null;
    }

    @Override
    public final int hashCode() {
        // Example: an index of 2 with a null Nas and null content info gives ((2 + 31) * 31 + 0) *
        // 31 + 0 = 31713.
        return ((((getTargetImageIdx() + 31) * 31) + (getTargetNas() != null ? getTargetNas().hashCode() : 0)) * 31) + (getTargetContentInfo() != null ? getTargetContentInfo().hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "FileViewFragmentArgs{targetImageIdx=" + getTargetImageIdx() + ", targetNas=" + getTargetNas() + ", targetContentInfo=" + getTargetContentInfo() + "}";
    }
}
