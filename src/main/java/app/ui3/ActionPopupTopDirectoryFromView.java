/*
 * Carries the arguments for the navigation action action_popup_top_directory. The constructor
 * fills a HashMap with a target Nas, a null directory info and a title, and getArguments copies
 * that map into a Bundle for the navigation library. The getters read the same map, so they also
 * see entries that callers add later through the public arguments field. This class never puts the
 * two boolean keys, isShowSharedFileList and onLogout; when they are absent, the getters return
 * false and getArguments writes false. equals and hashCode combine every key, so two instances
 * with the same values compare equal.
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

public final class ActionPopupTopDirectoryFromView implements NavDirections {

    /**
     * Keyed by the argument names used in the Bundle. Because the map is raw, entries are cast on
     * read, so a value of the wrong type (for example a String put under onLogout) fails with
     * ClassCastException only when a getter or getArguments reads it.
     */
    public final HashMap arguments;

    /**
     * Both nas and title are required. A null throws IllegalArgumentException after the map has been
     * partly filled.
     */
    public ActionPopupTopDirectoryFromView(Nas nas, String title) {
        super();
        HashMap hashMap = new HashMap();
        arguments = hashMap;
        // nas is tested before title, so when both are null the exception names targetNas and the
        // map stays empty.
        if (nas != null) {
            hashMap.put("targetNas", nas);
            // Stored as an explicit null so that the key exists. getArguments() then writes a null entry
            // rather than leaving it out.
            hashMap.put("targetDirectoryInfo", null);
            if (title != null) {
                hashMap.put("title", title);
                return;
            }
            throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
        }
        throw new IllegalArgumentException("Argument \"targetNas\" is marked as non-null but was passed a null value.");
    }

    @Override
    public int getActionId() {
        // NavController.navigate(NavDirections) resolves the action by this id and passes
        // getArguments() along with it.
        return R.id.action_popup_top_directory;
    }

    @Override
    public Bundle getArguments() {
        NasContentInfoSerializable targetDirectoryInfo;
        // A new Bundle is built on each call, so later changes to the map do not reach Bundles
        // already returned. Object keys are written only when present in the map, while the
        // boolean keys always get a value.
        Bundle bundle = new Bundle();
        HashMap hashMap = arguments;
        if (hashMap.containsKey("targetNas")) {
            Nas nas = (Nas) hashMap.get("targetNas");
            // The Bundle writer is chosen by the declared class. Parcelable types go through
            // putParcelable, Serializable ones through putSerializable, and anything else throws
            // UnsupportedOperationException. A null value in the non-Parcelable branch is still
            // stored through putParcelable, so the key is present with a null.
            if (!Parcelable.class.isAssignableFrom(Nas.class)) {
                if (nas == null) {
                    bundle.putParcelable("targetNas", null);
                } else if (Serializable.class.isAssignableFrom(Nas.class)) {
                    bundle.putSerializable("targetNas", Serializable.class.cast(nas));
                } else {
                    throw new UnsupportedOperationException(Nas.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                bundle.putParcelable("targetNas", Parcelable.class.cast(nas));
            }
        }
        // Same rule as targetNas. After the constructor this key holds null unless a caller
        // replaces it, so a null entry is written.
        if (hashMap.containsKey("targetDirectoryInfo")) {
            targetDirectoryInfo = (NasContentInfoSerializable) hashMap.get("targetDirectoryInfo");
            if (!Parcelable.class.isAssignableFrom(NasContentInfoSerializable.class)) {
                if (targetDirectoryInfo == null) {
                    bundle.putParcelable("targetDirectoryInfo", null);
                } else if (Serializable.class.isAssignableFrom(NasContentInfoSerializable.class)) {
                    bundle.putSerializable("targetDirectoryInfo", Serializable.class.cast(targetDirectoryInfo));
                } else {
                    throw new UnsupportedOperationException(NasContentInfoSerializable.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                bundle.putParcelable("targetDirectoryInfo", Parcelable.class.cast(targetDirectoryInfo));
            }
        }
        // An absent key is written as false, which matches what isShowSharedFileList() returns for
        // it.
        if (hashMap.containsKey("isShowSharedFileList")) {
            bundle.putBoolean("isShowSharedFileList", ((Boolean) hashMap.get("isShowSharedFileList")).booleanValue());
        } else {
            bundle.putBoolean("isShowSharedFileList", false);
        }
        // The constructor always puts a non-null title, so it is normally written; unlike the
        // booleans, it has no default.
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

    public Nas getTargetNas() {
        return (Nas) arguments.get("targetNas");
    }

    public boolean isShowSharedFileList() {
        // A missing key reads as false instead of failing to unbox.
        Boolean isShowSharedFileList = (Boolean) arguments.get("isShowSharedFileList");
        return isShowSharedFileList != null && isShowSharedFileList.booleanValue();
    }

    public String getTitle() {
        return (String) arguments.get("title");
    }

    public boolean isOnLogout() {
        Boolean onLogout = (Boolean) arguments.get("onLogout");
        return onLogout != null && onLogout.booleanValue();
    }

    public NasContentInfoSerializable getTargetDirectoryInfo() {
        return (NasContentInfoSerializable) arguments.get("targetDirectoryInfo");
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ActionPopupTopDirectoryFromView actionPopupTopDirectory = (ActionPopupTopDirectoryFromView) obj;
        // Each key is compared twice, first for presence and then by value. A stored false and a
        // missing key give the same getter result, so only the presence check tells them apart.
        // For example, onLogout put as false on one instance and absent on the other makes them
        // unequal.
        if (arguments.containsKey("targetNas") != actionPopupTopDirectory.arguments.containsKey("targetNas")) {
            return false;
        }
        if (getTargetNas() != null ? !getTargetNas().equals(actionPopupTopDirectory.getTargetNas()) : actionPopupTopDirectory.getTargetNas() != null) {
            return false;
        }
        if (arguments.containsKey("targetDirectoryInfo") != actionPopupTopDirectory.arguments.containsKey("targetDirectoryInfo")) {
            return false;
        }
        if (getTargetDirectoryInfo() != null ? !getTargetDirectoryInfo().equals(actionPopupTopDirectory.getTargetDirectoryInfo()) : actionPopupTopDirectory.getTargetDirectoryInfo() != null) {
            return false;
        }
        if (arguments.containsKey("isShowSharedFileList") != actionPopupTopDirectory.arguments.containsKey("isShowSharedFileList")) {
            return false;
        }
        if (isShowSharedFileList() != actionPopupTopDirectory.isShowSharedFileList()) {
            return false;
        }
        if (arguments.containsKey("title") != actionPopupTopDirectory.arguments.containsKey("title")) {
            return false;
        }
        if (getTitle() != null ? !getTitle().equals(actionPopupTopDirectory.getTitle()) : actionPopupTopDirectory.getTitle() != null) {
            return false;
        }
        if (arguments.containsKey("onLogout") != actionPopupTopDirectory.arguments.containsKey("onLogout")) {
            return false;
        }
        if (isOnLogout() != actionPopupTopDirectory.isOnLogout()) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int onLogoutHash = 0;
        // Combines the values in field order with a multiplier of 31. It starts from the targetNas
        // hash plus 31; then for targetDirectoryInfo, isShowSharedFileList (1 or 0), title and
        // onLogout it multiplies by 31 and adds, with nulls counting as 0. Key presence is
        // ignored, so instances that differ only by an absent versus a false boolean share a hash.
        // It ends by multiplying once more and adding the constant that toString shows as
        // actionId.
        int hashCode = ((((((((getTargetNas() != null ? getTargetNas().hashCode() : 0) + 31) * 31) + (getTargetDirectoryInfo() != null ? getTargetDirectoryInfo().hashCode() : 0)) * 31) + (isShowSharedFileList() ? 1 : 0)) * 31) + (getTitle() != null ? getTitle().hashCode() : 0)) * 31;
        if (isOnLogout()) {
            onLogoutHash = 1;
        }
        return ((hashCode + onLogoutHash) * 31) + 2131296356;
    }

    public String toString() {
        // Values come from the getters, so absent booleans print as false.
        return "ActionPopupTopDirectory(actionId=2131296356){" + "targetNas=" + getTargetNas() + ", targetDirectoryInfo=" + getTargetDirectoryInfo() + ", isShowSharedFileList=" + isShowSharedFileList() + ", title=" + getTitle() + ", onLogout=" + isOnLogout() + "}";
    }
}
