/*
 * Typed holder for the single required navigation argument targetNas, built from a Bundle by
 * fromBundle and compared by value. fromBundle rejects a missing key or a null value with
 * IllegalArgumentException, so getTargetNas on an instance it returns yields a non-null Nas.
 */
package app.fileexplorer.ui;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

import jp.co.belviren.WebAccess.Storage.data.nas.Nas;

public final class NasLoginFragmentArgs {
    public final HashMap arguments = new HashMap();

    public static NasLoginFragmentArgs fromBundle(Bundle bundle) {
        NasLoginFragmentArgs __result = new NasLoginFragmentArgs();
        // The bundle needs this class loader to unmarshal the Nas value it holds.
        bundle.setClassLoader(NasLoginFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("targetNas")) {
            // Fails with UnsupportedOperationException when Nas implements neither Parcelable nor
            // Serializable, since such a value could not be read from the bundle.
            if (Parcelable.class.isAssignableFrom(Nas.class) || Serializable.class.isAssignableFrom(Nas.class)) {
                Nas targetNas = (Nas) bundle.get("targetNas");
                if (targetNas == null) {
                    throw new IllegalArgumentException("Argument \"targetNas\" is marked as non-null but was passed a null value.");
                }
                __result.arguments.put("targetNas", targetNas);
            }
            else {
                throw new UnsupportedOperationException(Nas.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            throw new IllegalArgumentException("Required argument \"targetNas\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    public Nas getTargetNas() {
        return (Nas) arguments.get("targetNas");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        NasLoginFragmentArgs that = (NasLoginFragmentArgs) object;
        // Key presence is compared first, so an instance holding targetNas never equals one that
        // lacks it.
        if (arguments.containsKey("targetNas") != that.arguments.containsKey("targetNas")) {
            return false;
        }
        if (getTargetNas() != null ? !getTargetNas().equals(that.getTargetNas()) : that.getTargetNas() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Seeds with 1 and mixes one field: a null Nas gives 31, otherwise 31 plus the Nas hash.
        result = 31 * result + (getTargetNas() != null ? getTargetNas().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NasLoginFragmentArgs{"
            + "targetNas=" + getTargetNas()
            + "}";
    }

}
