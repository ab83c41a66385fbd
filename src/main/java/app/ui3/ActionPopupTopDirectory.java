/*
 * Carries a required NAS and title, plus flags that callers may add, to the destination reached by
 * one navigation action. The constructor rejects nulls for the two required values and fixes the
 * directory info to null. getArguments converts the map to a Bundle on demand, and the getters,
 * equals, hashCode and toString read the same entries. Absent flags read as false everywhere, but
 * equals still tells an absent flag from one stored as false.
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
 * Navigation action for R.id.action_popup_top_directory. Every argument is kept in one map, under
 * the same string keys that getArguments writes. A key renamed in one place must be renamed in all of
 * them.
 */
public final class ActionPopupTopDirectory implements NavDirections {
    /**
     * This map is public and mutable. Callers may add "isShowSharedFileList" or "onLogout", which
     * the constructor never sets. Both getArguments and equals look at whether a key is present, not
     * only at its value.
     */
    public final HashMap arguments = new HashMap();

    /**
     * targetNas is checked before anything is stored. A null title throws after the first two
     * entries are in the map, but the half-filled object never reaches the caller.
     * targetDirectoryInfo is always null here, so its key is present and getArguments always
     * writes it.
     */
    public ActionPopupTopDirectory(Nas targetNas, String title) {
        if (targetNas == null) {
            throw new IllegalArgumentException("Argument \"targetNas\" is marked as non-null but was passed a null value.");
        }
        this.arguments.put("targetNas", targetNas);
        this.arguments.put("targetDirectoryInfo", null);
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
            // The branch is picked from the declared class Nas, not from the value. A null goes to
            // putParcelable. A non-null Nas whose class is neither Parcelable nor Serializable
            // makes getArguments throw UnsupportedOperationException instead of returning a
            // partial Bundle.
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
            // As constructed the value is null, so putParcelable stores null under the key.
            if (Parcelable.class.isAssignableFrom(NasContentInfoSerializable.class) || targetDirectoryInfo == null) {
                __outBundle.putParcelable("targetDirectoryInfo", Parcelable.class.cast(targetDirectoryInfo));
            } else if (Serializable.class.isAssignableFrom(NasContentInfoSerializable.class)) {
                __outBundle.putSerializable("targetDirectoryInfo", Serializable.class.cast(targetDirectoryInfo));
            } else {
                throw new UnsupportedOperationException(NasContentInfoSerializable.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        // Absent flags become false, so the Bundle always carries both boolean keys. A key present
        // with null throws NullPointerException when unboxed here, although isShowSharedFileList
        // reads the same entry as false.
        if (this.arguments.containsKey("isShowSharedFileList")) {
            __outBundle.putBoolean("isShowSharedFileList", ((Boolean) this.arguments.get("isShowSharedFileList")).booleanValue());
        } else {
            __outBundle.putBoolean("isShowSharedFileList", false);
        }
        // Always present after construction, unless a caller removes the key.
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
        return R.id.action_popup_top_directory;
    }

    public final Nas getTargetNas() {
        return (Nas) this.arguments.get("targetNas");
    }

    public final NasContentInfoSerializable getTargetDirectoryInfo() {
        return (NasContentInfoSerializable) this.arguments.get("targetDirectoryInfo");
    }

    public final boolean isShowSharedFileList() {
        // The null check makes an absent key and a stored null both read false. A non-Boolean
        // value throws ClassCastException on the cast.
        Boolean isShowSharedFileList = (Boolean) this.arguments.get("isShowSharedFileList");
        return isShowSharedFileList != null && isShowSharedFileList.booleanValue();
    }

    public final String getTitle() {
        return (String) this.arguments.get("title");
    }

    public final boolean isOnLogout() {
        Boolean onLogout = (Boolean) this.arguments.get("onLogout");
        return onLogout != null && onLogout.booleanValue();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionPopupTopDirectory that = (ActionPopupTopDirectory) object;
        // Each key is checked for presence first, then for value, with null on both sides counting
        // as equal.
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
        // Flags are compared by getter value, so a flag put as false and an absent one differ only
        // through containsKey.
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
        // The hash is ((((1*31 + nas)*31 + dir)*31 + show)*31 + title)*31 + logout, then *31 +
        // action id; the leading +31 is that seed of 1 times 31. Example with a Nas hash of 2, a
        // null directory, no flags and a title hash of 5: (2+31)*31 = 1023, then *31 = 31713, then
        // *31 = 983103, and +5 gives 983108. Then 983108*31 = 30476348 and *31 = 944766788, plus
        // the action id. Key presence plays no part, so objects that are unequal only by presence
        // collide.
        int boolean4 = ((((isShowSharedFileList() ? 1 : 0) + (((((getTargetNas() != null ? getTargetNas().hashCode() : 0) + 31) * 31) + (getTargetDirectoryInfo() != null ? getTargetDirectoryInfo().hashCode() : 0)) * 31)) * 31) + (getTitle() != null ? getTitle().hashCode() : 0));
        if (isOnLogout()) {
            i = 1;
        }
        return ((((boolean4 * 31) + i) * 31) + getActionId());
    }

    @Override
    public final String toString() {
        // Uses the getters, so an absent flag prints as false.
        return "ActionPopupTopDirectory(actionId=" + getActionId() + "){targetNas=" + getTargetNas() + ", targetDirectoryInfo=" + getTargetDirectoryInfo() + ", isShowSharedFileList=" + isShowSharedFileList() + ", title=" + getTitle() + ", onLogout=" + isOnLogout() + "}";
    }
}
