/*
 * Navigation request for a step into a further file list. It carries a required NAS and title, a
 * directory info that may be null, and two optional flags. The constructor fills one map,
 * getArguments turns it into a Bundle when navigation runs, and the getters, equals, hashCode and
 * toString read the same keys. ActionNasListToSharedFileList and ActionPopupTopDirectory always
 * store a null directory info; here the caller supplies it.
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

/**
 * getActionId and getArguments are what NavDirections requires; a NavController reads both when
 * navigate is called with this object.
 */
public final class ActionToNextFileList implements NavDirections {
    /**
     * This map is public and mutable. "isShowSharedFileList" and "onLogout" are absent unless a
     * caller puts them. Both getArguments and equals look at whether a key is present.
     */
    public final HashMap arguments = new HashMap();

    /**
     * targetNas and title must be non-null and throw IllegalArgumentException otherwise.
     * targetDirectoryInfo is stored without a check, so its key is always present even when the
     * value is null.
     */
    public ActionToNextFileList(Nas targetNas, NasContentInfoSerializable targetDirectoryInfo, String title) {
        if (targetNas == null) {
            throw new IllegalArgumentException("Argument \"targetNas\" is marked as non-null but was passed a null value.");
        }
        this.arguments.put("targetNas", targetNas);
        this.arguments.put("targetDirectoryInfo", targetDirectoryInfo);
        if (title == null) {
            throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
        }
        this.arguments.put("title", title);
    }

    @Override
    public final Bundle getArguments() {
        Bundle __outBundle = new Bundle();
        if (this.arguments.containsKey("targetNas")) {
            Nas targetNas = (Nas) this.arguments.get("targetNas");
            // Dispatch is on the declared class, with null always routed to putParcelable. A
            // non-null value whose class is neither Parcelable nor Serializable throws
            // UnsupportedOperationException.
            if (Parcelable.class.isAssignableFrom(Nas.class) || targetNas == null) {
                __outBundle.putParcelable("targetNas", Parcelable.class.cast(targetNas));
            } else if (Serializable.class.isAssignableFrom(Nas.class)) {
                __outBundle.putSerializable("targetNas", Serializable.class.cast(targetNas));
            } else {
                throw new UnsupportedOperationException(Nas.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        if (this.arguments.containsKey("targetDirectoryInfo")) {
            NasContentInfoSerializable targetDirectoryInfo = (NasContentInfoSerializable) this.arguments.get("targetDirectoryInfo");
            // A caller-supplied non-null directory info goes through whichever interface its
            // declared class implements; null becomes a null Parcelable entry.
            if (Parcelable.class.isAssignableFrom(NasContentInfoSerializable.class) || targetDirectoryInfo == null) {
                __outBundle.putParcelable("targetDirectoryInfo", Parcelable.class.cast(targetDirectoryInfo));
            } else if (Serializable.class.isAssignableFrom(NasContentInfoSerializable.class)) {
                __outBundle.putSerializable("targetDirectoryInfo", Serializable.class.cast(targetDirectoryInfo));
            } else {
                throw new UnsupportedOperationException(NasContentInfoSerializable.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        // Missing flags are written as false, so both boolean keys always reach the destination. A
        // present key holding null throws NullPointerException when unboxed.
        if (this.arguments.containsKey("isShowSharedFileList")) {
            __outBundle.putBoolean("isShowSharedFileList", ((Boolean) this.arguments.get("isShowSharedFileList")).booleanValue());
        } else {
            __outBundle.putBoolean("isShowSharedFileList", false);
        }
        if (this.arguments.containsKey("title")) {
            __outBundle.putString("title", (String) this.arguments.get("title"));
        }
        if (this.arguments.containsKey("onLogout")) {
            __outBundle.putBoolean("onLogout", ((Boolean) this.arguments.get("onLogout")).booleanValue());
        } else {
            __outBundle.putBoolean("onLogout", false);
        }
        return __outBundle;
    }

    @Override
    public final int getActionId() {
        return R.id.action_to_next_file_list;
    }

    public final Nas getTargetNas() {
        return (Nas) this.arguments.get("targetNas");
    }

    public final NasContentInfoSerializable getTargetDirectoryInfo() {
        return (NasContentInfoSerializable) this.arguments.get("targetDirectoryInfo");
    }

    public final boolean isShowSharedFileList() {
        // containsKey guards only the absent case. A present key holding null throws
        // NullPointerException on unboxing, and a non-Boolean value throws ClassCastException.
        return this.arguments.containsKey("isShowSharedFileList") && ((Boolean) this.arguments.get("isShowSharedFileList")).booleanValue();
    }

    public final String getTitle() {
        return (String) this.arguments.get("title");
    }

    public final boolean isOnLogout() {
        return this.arguments.containsKey("onLogout") && ((Boolean) this.arguments.get("onLogout")).booleanValue();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionToNextFileList that = (ActionToNextFileList) object;
        // The presence of each key is compared before its value. Values use equals, with two nulls
        // counting as equal.
        if (this.arguments.containsKey("targetNas") != that.arguments.containsKey("targetNas")) {
            return false;
        }
        if (getTargetNas() != null) {
            if (!getTargetNas().equals(that.getTargetNas())) {
                return false;
            }
        } else if (that.getTargetNas() != null) {
            return false;
        }
        if (this.arguments.containsKey("targetDirectoryInfo") != that.arguments.containsKey("targetDirectoryInfo")) {
            return false;
        }
        if (getTargetDirectoryInfo() != null) {
            if (!getTargetDirectoryInfo().equals(that.getTargetDirectoryInfo())) {
                return false;
            }
        } else if (that.getTargetDirectoryInfo() != null) {
            return false;
        }
        // An absent flag and one stored as false give the same getter result, so only the
        // containsKey test tells them apart.
        if (this.arguments.containsKey("isShowSharedFileList") != that.arguments.containsKey("isShowSharedFileList") || isShowSharedFileList() != that.isShowSharedFileList() || this.arguments.containsKey("title") != that.arguments.containsKey("title")) {
            return false;
        }
        if (getTitle() != null) {
            if (!getTitle().equals(that.getTitle())) {
                return false;
            }
        } else if (that.getTitle() != null) {
            return false;
        }
        if (this.arguments.containsKey("onLogout") != that.arguments.containsKey("onLogout") || isOnLogout() != that.isOnLogout()) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = 0;
        // Uses the same folding with factor 31 from seed 1: the Nas hash, then directory, show
        // bit, title, logout bit and finally the action id. Example with a Nas hash of 10, a
        // directory hash of 3 and the rest null or false: (10+31)*31 = 1271, +3 = 1274, *31 =
        // 39494, *31 = 1224314 as boolean4. Then 1224314*31 = 37953734 and *31 = 1176565754, plus
        // the action id. Key presence is not hashed.
        int boolean4 = ((((isShowSharedFileList() ? 1 : 0) + (((((getTargetNas() != null ? getTargetNas().hashCode() : 0) + 31) * 31) + (getTargetDirectoryInfo() != null ? getTargetDirectoryInfo().hashCode() : 0)) * 31)) * 31) + (getTitle() != null ? getTitle().hashCode() : 0));
        if (isOnLogout()) {
            i = 1;
        }
        return ((((boolean4 * 31) + i) * 31) + getActionId());
    }

    @Override
    public final String toString() {
        // Prints getter values, so a null directory shows as "null" and absent flags as false.
        return "ActionToNextFileList(actionId=" + getActionId() + "){targetNas=" + getTargetNas() + ", targetDirectoryInfo=" + getTargetDirectoryInfo() + ", isShowSharedFileList=" + isShowSharedFileList() + ", title=" + getTitle() + ", onLogout=" + isOnLogout() + "}";
    }
}
