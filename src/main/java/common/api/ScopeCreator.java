/*
 * Rebuilds a Scope from a parcel by reading tagged fields up to the end position given in the
 * header. Fields may arrive in any order. Unknown fields are skipped. A field that is absent
 * leaves its default of 0 or null.
 */
package common.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import safeparcel.ParcelReader;

public final class ScopeCreator implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // The returned value is the parcel position where this object's data ends, so the loop
        // below stops there.
        int p = ParcelReader.readHeader(parcel);
        int versionCode = 0;
        String scopeUri = null;
        while(parcel.dataPosition() < p)
        {
            int header = parcel.readInt();
            // The low 16 bits of each field header select which field it is; the whole header is
            // passed on so the reader can find the field's length.
            switch(0xffff & header)
            {
            default:
                ParcelReader.skipField(parcel, header);
                break;
            case 1:
                versionCode = ParcelReader.readInt(parcel, header);
                break;
            case 2:
                scopeUri = ParcelReader.readString(parcel, header);
                break;
            }
        }
        // Confirms the read stopped exactly at the end position, so a truncated or overrun object
        // is detected rather than silently accepted.
        ParcelReader.checkEnd(parcel, p);
        return new Scope(scopeUri, versionCode);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new Scope[i];
    }
}
