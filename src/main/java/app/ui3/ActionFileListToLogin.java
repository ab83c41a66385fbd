/*
 * Builds the navigation directions that move from the file list to the login screen, carrying one
 * required argument under the key targetNas. The constructor rejects a null Nas and stores it in
 * the arguments map. getTargetNas reads it back from that map, and getArguments copies it into a
 * Bundle, choosing parcelable or serializable storage by the declared type of Nas.
 */
package app.ui3;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import jp.co.belviren.WebAccess.R;
import jp.co.belviren.WebAccess.Storage.data.nas.Nas;
import androidx.navigation.NavDirections;

public final class ActionFileListToLogin implements NavDirections {
    /**
     * Every argument is held here by its string key; getArguments, equals, hashCode and toString
     * all read from this one map.
     */
    public final HashMap arguments;

    @Override
    public final int getActionId() {
        return R.id.action_file_list_to_login;
    }

    public ActionFileListToLogin(Nas nas) {
        this.arguments = new HashMap();
        if (nas == null) {
            throw new IllegalArgumentException("Argument \"targetNas\" is marked as non-null but was passed a null value.");
        }
        this.arguments.put("targetNas", nas);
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
            // The test is on the class Nas, not on the instance, so the branch taken is the same
            // for every value; a null value also goes through putParcelable, because casting null
            // succeeds.
            if (Parcelable.class.isAssignableFrom(Nas.class) || nas == null) {
                bundle.putParcelable("targetNas", Parcelable.class.cast(nas));
            } else {
                if (!Serializable.class.isAssignableFrom(Nas.class)) {
                    throw new UnsupportedOperationException(Nas.class.getName().concat(" must implement Parcelable or Serializable or must be an Enum."));
                }
                bundle.putSerializable("targetNas", Serializable.class.cast(nas));
            }
        }
        return bundle;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && ActionFileListToLogin.class == obj.getClass()) {
            ActionFileListToLogin actionFileListToLogin = (ActionFileListToLogin) obj;
            // Both maps must first agree on whether the key is present; the values are then
            // compared, with null counted as equal to null.
            if (this.arguments.containsKey("targetNas") != actionFileListToLogin.arguments.containsKey("targetNas")) {
                return false;
            }
            return getTargetNas() == null ? actionFileListToLogin.getTargetNas() == null : getTargetNas().equals(actionFileListToLogin.getTargetNas());
        }
        return false;
    }

    public final int hashCode() {
        // Mixes the Nas hash with the constant that toString prints as actionId; with hash h this
        // is (31 + h) * 31 + constant.
        return ((31 + (getTargetNas() != null ? getTargetNas().hashCode() : 0)) * 31) + 2131296346;
    }

    public final String toString() {
        return "ActionFileListToLogin(actionId=2131296346){targetNas=" + getTargetNas() + "}";
    }
}
