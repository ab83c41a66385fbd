/*
 * Builds the navigation directions from the NAS list to the file list, carrying a required Nas and
 * title plus optional directory info, a shared-list flag and a logout flag. The constructor stores
 * the required values in one map and seeds targetDirectoryInfo with null, but it does not add the
 * two flags, so their getters and getArguments fall back to false. getArguments turns the map into
 * the Bundle the destination reads, and equals, hashCode and toString are all derived from the
 * same map.
 */
package app.ui3;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import jp.co.belviren.WebAccess.FileExplorer.data.NasContentInfoSerializable;
import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import androidx.navigation.NavDirections;

public final class ActionNasListToFileList implements NavDirections {
    /**
     * Public, so code outside the constructor can add the optional keys isShowSharedFileList and
     * onLogout; the getters and getArguments read those entries as Boolean.
     */
    public final HashMap arguments;

    @Override
    public final int getActionId() {
        return R.id.action_nas_list_to_file_list;
    }

    public ActionNasListToFileList(Nas nas, String title) {
        this.arguments = new HashMap();
        if (nas == null) {
            throw new IllegalArgumentException("Argument \"targetNas\" is marked as non-null but was passed a null value.");
        }
        this.arguments.put("targetNas", nas);
        // The key is stored even though its value is null, so containsKey is true and getArguments
        // writes a targetDirectoryInfo entry, as a null parcelable, unless the key is later
        // removed.
        this.arguments.put("targetDirectoryInfo", null);
        if (title == null) {
            throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
        }
        this.arguments.put("title", title);
    }

    public final Nas getTargetNas() {
        return (Nas) this.arguments.get("targetNas");
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        HashMap hashMap = this.arguments;
        if (hashMap.containsKey("targetNas")) {
            Nas nas = (Nas) hashMap.get("targetNas");
            // The branch is chosen by the declared class Nas, not by the runtime object, and a
            // null value is handled by putParcelable.
            if (Parcelable.class.isAssignableFrom(Nas.class) || nas == null) {
                bundle.putParcelable("targetNas", Parcelable.class.cast(nas));
            } else {
                if (!Serializable.class.isAssignableFrom(Nas.class)) {
                    throw new UnsupportedOperationException(Nas.class.getName().concat(" must implement Parcelable or Serializable or must be an Enum."));
                }
                bundle.putSerializable("targetNas", Serializable.class.cast(nas));
            }
        }
        if (hashMap.containsKey("targetDirectoryInfo")) {
            NasContentInfoSerializable targetDirectoryInfo = (NasContentInfoSerializable) hashMap.get("targetDirectoryInfo");
            // The same rule applies to the directory info; with the null the constructor stores,
            // the condition is true and a null parcelable is written.
            if (Parcelable.class.isAssignableFrom(NasContentInfoSerializable.class) || targetDirectoryInfo == null) {
                bundle.putParcelable("targetDirectoryInfo", Parcelable.class.cast(targetDirectoryInfo));
            } else {
                if (!Serializable.class.isAssignableFrom(NasContentInfoSerializable.class)) {
                    throw new UnsupportedOperationException(NasContentInfoSerializable.class.getName().concat(" must implement Parcelable or Serializable or must be an Enum."));
                }
                bundle.putSerializable("targetDirectoryInfo", Serializable.class.cast(targetDirectoryInfo));
            }
        }
        // Both flags are written whether or not their key is present, with a missing key giving
        // false, so the receiver finds isShowSharedFileList and onLogout in every Bundle built
        // here.
        if (hashMap.containsKey("isShowSharedFileList")) {
            bundle.putBoolean("isShowSharedFileList", ((Boolean) hashMap.get("isShowSharedFileList")).booleanValue());
        } else {
            bundle.putBoolean("isShowSharedFileList", false);
        }
        // title has no default; it is written only when its key is present, which the constructor
        // ensures by storing it.
        if (hashMap.containsKey("title")) {
            bundle.putString("title", (String) hashMap.get("title"));
        }
        if (hashMap.containsKey("onLogout")) {
            bundle.putBoolean("onLogout", ((Boolean) hashMap.get("onLogout")).booleanValue());
        } else {
            bundle.putBoolean("onLogout", false);
        }
        return bundle;
    }

    public final boolean isShowSharedFileList() {
        // Boolean.TRUE.equals makes a missing key or a null value read as false instead of failing
        // on unboxing.
        return Boolean.TRUE.equals(this.arguments.get("isShowSharedFileList"));
    }

    public final boolean isOnLogout() {
        return Boolean.TRUE.equals(this.arguments.get("onLogout"));
    }

    public final NasContentInfoSerializable getTargetDirectoryInfo() {
        return (NasContentInfoSerializable) this.arguments.get("targetDirectoryInfo");
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && ActionNasListToFileList.class == obj.getClass()) {
            ActionNasListToFileList actionNasListToFileList = (ActionNasListToFileList) obj;
            if (this.arguments.containsKey("targetNas") != actionNasListToFileList.arguments.containsKey("targetNas")) {
                return false;
            }
            if (getTargetNas() == null ? actionNasListToFileList.getTargetNas() != null : !getTargetNas().equals(actionNasListToFileList.getTargetNas())) {
                return false;
            }
            if (this.arguments.containsKey("targetDirectoryInfo") != actionNasListToFileList.arguments.containsKey("targetDirectoryInfo")) {
                return false;
            }
            if (getTargetDirectoryInfo() == null ? actionNasListToFileList.getTargetDirectoryInfo() != null : !getTargetDirectoryInfo().equals(actionNasListToFileList.getTargetDirectoryInfo())) {
                return false;
            }
            // Each optional field must match in both the presence of its key and its value, so for
            // a flag, a missing key and an explicit false compare unequal, because presence is
            // checked first.
            if (this.arguments.containsKey("isShowSharedFileList") != actionNasListToFileList.arguments.containsKey("isShowSharedFileList") || isShowSharedFileList() != actionNasListToFileList.isShowSharedFileList() || this.arguments.containsKey("title") != actionNasListToFileList.arguments.containsKey("title")) {
                return false;
            }
            if (getTitle() == null ? actionNasListToFileList.getTitle() != null : !getTitle().equals(actionNasListToFileList.getTitle())) {
                return false;
            }
            return this.arguments.containsKey("onLogout") == actionNasListToFileList.arguments.containsKey("onLogout") && isOnLogout() == actionNasListToFileList.isOnLogout();
        }
        return false;
    }

    public final String getTitle() {
        return (String) this.arguments.get("title");
    }

    public final int hashCode() {
        // A 31-multiplier chain over the five arguments in declaration order, with booleans
        // counted as 1 or 0, ending with the constant printed as actionId. For Nas hash n, no
        // directory, both flags false and title "a" (hash 97), it is
        // (((((31+n)*31)*31)*31+97)*31)*31 + constant, in int arithmetic that can wrap.
        int hashCode = ((((((((((31 + (getTargetNas() != null ? getTargetNas().hashCode() : 0)) * 31) + (getTargetDirectoryInfo() != null ? getTargetDirectoryInfo().hashCode() : 0)) * 31) + (isShowSharedFileList() ? 1 : 0)) * 31) + (getTitle() != null ? getTitle().hashCode() : 0)) * 31) + (isOnLogout() ? 1 : 0)) * 31) + 2131296353;
        return hashCode;
    }

    public final String toString() {
        return "ActionNasListToFileList(actionId=2131296353){targetNas=" + getTargetNas() + ", targetDirectoryInfo=" + getTargetDirectoryInfo() + ", isShowSharedFileList=" + isShowSharedFileList() + ", title=" + getTitle() + ", onLogout=" + isOnLogout() + "}";
    }
}
