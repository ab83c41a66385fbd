/*
 * Rebuilds a Status from a parcel in the same tagged-field format as ScopeCreator. It reads fields
 * 1, 2, 3 and 1000 until the header's end position, skips any other id, and passes the values to
 * the Status constructor. Any field that is missing keeps its default of 0 or null.
 */
package common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import safeparcel.ParcelReader;

public final class StatusCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned value is the end position of this object's data, so the while loop stops
        // there.
        int n = ParcelReader.readHeader(parcel);
        int statusCode = 0;
        String statusMessage = null;
        PendingIntent pendingIntent = null;
        int versionCode = 0;
        while(parcel.dataPosition() < n) {
            final int readInt = parcel.readInt();
            // The field id is the low 16 bits of the header, so 1000 is matched as an ordinary id.
            switch(65535 & readInt) {
                default: {
                    ParcelReader.skipField(parcel, readInt);
                    break;
                }
                case 1: {
                    versionCode = ParcelReader.readInt(parcel, readInt);
                    break;
                }
                case 2: {
                    statusMessage = ParcelReader.readString(parcel, readInt);
                    break;
                }
                case 3: {
                    // The nested PendingIntent is rebuilt with its own CREATOR.
                    pendingIntent = ParcelReader.readParcelable(parcel, readInt, PendingIntent.CREATOR);
                    break;
                }
                case 1000: {
                    statusCode = ParcelReader.readInt(parcel, readInt);
                    break;
                }
            }
        }
        ParcelReader.checkEnd(parcel, n);
        // The argument order differs from the field ids: field 1000's int comes first, field 1's
        // int second, then field 3, then field 2.
        return new Status(statusCode, versionCode, pendingIntent, statusMessage);
    }

    @Override
    public final Object[] newArray(final int n) {
        return new Status[n];
    }
}
