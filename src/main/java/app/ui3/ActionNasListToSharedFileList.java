/*
 * Builds the navigation request for one action id, carrying a NAS, a directory info and a title
 * plus two optional flags. The constructor fills the public arguments map, and getArguments turns
 * that map into a Bundle when navigation runs. The getters, equals, hashCode and toString all read
 * the same map by key. Flags absent from the map read as false in every reader here. Since every
 * member keys into the same map, a key renamed in one place must change in all of them.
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
 * NavDirections lets a NavController read the destination id from getActionId and the arguments
 * from getArguments.
 */
public final class ActionNasListToSharedFileList implements NavDirections {
    /**
     * This map is public and mutable. The optional flags "isShowSharedFileList" and "onLogout" are
     * absent unless a caller puts them. Both getArguments and equals look at whether a key is present.
     */
    public final HashMap arguments = new HashMap();

    /**
     * Neither argument is checked, so a null targetNas or title is stored as is.
     * targetDirectoryInfo is always stored as null, which keeps its key present, so getArguments
     * always writes it.
     */
    public ActionNasListToSharedFileList(Nas targetNas, String title) {
        this.arguments.put("targetNas", targetNas);
        this.arguments.put("targetDirectoryInfo", null);
        this.arguments.put("title", title);
    }

    @Override
    public final Bundle getArguments() {
        Bundle __outBundle = new Bundle();
        if (this.arguments.containsKey("targetNas")) {
            Nas targetNas = (Nas) this.arguments.get("targetNas");
            // The choice is made from the declared class, not the runtime value. A null value goes
            // through putParcelable whatever the class, so it never throws. A non-null Nas that is
            // neither Parcelable nor Serializable makes the whole call throw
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
            // Same rule as for targetNas. With the constructor's null, this branch writes a null
            // Parcelable under the key.
            if (Parcelable.class.isAssignableFrom(NasContentInfoSerializable.class) || targetDirectoryInfo == null) {
                __outBundle.putParcelable("targetDirectoryInfo", Parcelable.class.cast(targetDirectoryInfo));
            } else if (Serializable.class.isAssignableFrom(NasContentInfoSerializable.class)) {
                __outBundle.putSerializable("targetDirectoryInfo", Serializable.class.cast(targetDirectoryInfo));
            } else {
                throw new UnsupportedOperationException(NasContentInfoSerializable.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        // An absent flag is written as false, so the Bundle always has both boolean keys. A key
        // present with a null value throws NullPointerException on unboxing, and a non-Boolean
        // value throws ClassCastException.
        if (this.arguments.containsKey("isShowSharedFileList")) {
            __outBundle.putBoolean("isShowSharedFileList", ((Boolean) this.arguments.get("isShowSharedFileList")).booleanValue());
        } else {
            __outBundle.putBoolean("isShowSharedFileList", false);
        }
        // title is skipped only if a caller removed the key; a stored null is written as a null
        // string.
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
        return R.id.action_nas_list_to_shared_file_list;
    }

    public final Nas getTargetNas() {
        return (Nas) this.arguments.get("targetNas");
    }

    public final NasContentInfoSerializable getTargetDirectoryInfo() {
        return (NasContentInfoSerializable) this.arguments.get("targetDirectoryInfo");
    }

    public final boolean isShowSharedFileList() {
        // Boolean.TRUE.equals reads an absent key, a null value and false all as false, without
        // unboxing.
        return Boolean.TRUE.equals(this.arguments.get("isShowSharedFileList"));
    }

    public final String getTitle() {
        return (String) this.arguments.get("title");
    }

    public final boolean isOnLogout() {
        return Boolean.TRUE.equals(this.arguments.get("onLogout"));
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionNasListToSharedFileList that = (ActionNasListToSharedFileList) object;
        // Presence is compared before value for every key. Example: an object with onLogout put as
        // false and one without that key both report isOnLogout false, yet they are unequal here.
        // hashCode still gives both the same number, which the equals contract allows.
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
        // The boolean values are compared through their getters, so only the presence test
        // separates an absent flag from false.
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
        // Folds the fields in order with factor 31, starting from 1; the +31 is 1*31 added to the
        // Nas hash. Traced with every value null or false: (0+31)*31 = 961, then *31 = 29791, then
        // *31 = 923521 for boolean4. Next, 923521*31 = 28629151 and 28629151*31 = 887503681, plus
        // the action id. Large hashes wrap around in int arithmetic.
        int boolean4 = ((((isShowSharedFileList() ? 1 : 0) + (((((getTargetNas() != null ? getTargetNas().hashCode() : 0) + 31) * 31) + (getTargetDirectoryInfo() != null ? getTargetDirectoryInfo().hashCode() : 0)) * 31)) * 31) + (getTitle() != null ? getTitle().hashCode() : 0));
        if (isOnLogout()) {
            i = 1;
        }
        return ((((boolean4 * 31) + i) * 31) + getActionId());
    }

    @Override
    public final String toString() {
        // Flags print as false when absent, so the text cannot tell an absent flag from false.
        return "ActionNasListToSharedFileList(actionId=" + getActionId() + "){targetNas=" + getTargetNas() + ", targetDirectoryInfo=" + getTargetDirectoryInfo() + ", isShowSharedFileList=" + isShowSharedFileList() + ", title=" + getTitle() + ", onLogout=" + isOnLogout() + "}";
    }
}
