/*
 * Navigation directions for the file list to file view action, holding its arguments in a map
 * keyed by name. The constructor stores targetNas, which must be non-null, and targetContentInfo,
 * which may be null; getArguments turns the map into a Bundle, writing each object as Parcelable
 * or Serializable by its declared class. This class never stores targetImageIdx, so unless a
 * caller puts it into the public map it reaches the Bundle and the getter as -1.
 */
package app.ui3;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import androidx.navigation.NavDirections;
import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfoSerializable;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public final class FileListToFileViewArgs implements NavDirections {

    /**
     * Public and mutable, so getArguments, equals and hashCode see whatever callers have put here
     * after construction.
     */
    public final HashMap values = new HashMap();

    public FileListToFileViewArgs(Nas targetNas, NasContentInfoSerializable targetContentInfo) {
        if (targetNas != null) {
            this.values.put("targetNas", targetNas);
            this.values.put("targetContentInfo", targetContentInfo);
            return;
        }
        throw new IllegalArgumentException("Argument \"targetNas\" is marked as non-null but was passed a null value.");
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        // targetImageIdx is written on every call, with -1 as the fallback; the two object keys
        // are written only when present in the map.
        if (this.values.containsKey("targetImageIdx")) {
            bundle.putInt("targetImageIdx", (Integer) this.values.get("targetImageIdx"));
        } else {
            bundle.putInt("targetImageIdx", -1);
        }
        if (this.values.containsKey("targetNas")) {
            Nas targetNas = (Nas) this.values.get("targetNas");
            // A null value takes the Parcelable branch whatever the declared class, and
            // putParcelable records the key with a null value.
            if (Parcelable.class.isAssignableFrom(Nas.class) || targetNas == null) {
                bundle.putParcelable("targetNas", Parcelable.class.cast(targetNas));
            } else if (Serializable.class.isAssignableFrom(Nas.class)) {
                bundle.putSerializable("targetNas", Serializable.class.cast(targetNas));
            } else {
                throw new UnsupportedOperationException(Nas.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        if (this.values.containsKey("targetContentInfo")) {
            NasContentInfoSerializable targetContentInfo = (NasContentInfoSerializable) this.values.get("targetContentInfo");
            if (Parcelable.class.isAssignableFrom(NasContentInfoSerializable.class) || targetContentInfo == null) {
                bundle.putParcelable("targetContentInfo", Parcelable.class.cast(targetContentInfo));
            } else if (Serializable.class.isAssignableFrom(NasContentInfoSerializable.class)) {
                bundle.putSerializable("targetContentInfo", Serializable.class.cast(targetContentInfo));
            } else {
                throw new UnsupportedOperationException(NasContentInfoSerializable.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        return bundle;
    }

    @Override
    public final int getActionId() {
        return R.id.action_file_list_to_file_view;
    }

    public final NasContentInfoSerializable getTargetContentInfo() {
        return (NasContentInfoSerializable) this.values.get("targetContentInfo");
    }

    /**
     * Like getArguments, this getter falls back to -1 when the index is missing.
     * equals, hashCode and toString all call it.
     */
    public final int getTargetImageIdx() {
        Integer targetImageIdx = (Integer) this.values.get("targetImageIdx");
        return targetImageIdx != null ? targetImageIdx : -1;
    }

    public final Nas getTargetNas() {
        return (Nas) this.values.get("targetNas");
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || FileListToFileViewArgs.class != object.getClass()) {
            return false;
        }
        FileListToFileViewArgs that = (FileListToFileViewArgs) object;
        // Key presence is compared as well as value, so an instance with targetImageIdx explicitly
        // set to -1 is not equal to one without the key, although both hash the same.
        if (this.values.containsKey("targetImageIdx") != that.values.containsKey("targetImageIdx") || getTargetImageIdx() != that.getTargetImageIdx() || this.values.containsKey("targetNas") != that.values.containsKey("targetNas")) {
            return false;
        }
        if (getTargetNas() != null) {
            if (!getTargetNas().equals(that.getTargetNas())) {
                return false;
            }
        } else if (that.getTargetNas() != null) {
            return false;
        }
        if (this.values.containsKey("targetContentInfo") != that.values.containsKey("targetContentInfo")) {
            return false;
        }
        if (getTargetContentInfo() != null) {
            if (!getTargetContentInfo().equals(that.getTargetContentInfo())) {
                return false;
            }
        } else if (that.getTargetContentInfo() != null) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 31-multiplier chain over the index, nas and content info, finished with the constant
        // that toString prints as the action id. Example with index -1, nas hash h and null
        // content info: 31 + (-1) = 30, times 31 is 930, plus h, times 31, plus 0, times 31 gives
        // 893730 + 961h, then the constant is added; overflow wraps.
        return (((((((31 * 1) + getTargetImageIdx()) * 31) + (getTargetNas() != null ? getTargetNas().hashCode() : 0)) * 31) + (getTargetContentInfo() != null ? getTargetContentInfo().hashCode() : 0)) * 31) + 2131296345;
    }

    @Override
    public final String toString() {
        return "ActionFileListToFileView(actionId=2131296345){targetImageIdx=" + getTargetImageIdx() + ", targetNas=" + getTargetNas() + ", targetContentInfo=" + getTargetContentInfo() + "}";
    }
}
