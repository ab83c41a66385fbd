/*
 * Carries a result receiver's binder across a Parcel. Reading resolves the binder to the
 * same-process ResultReceiver when queryLocalInterface finds one, or to a Stub.Proxy otherwise,
 * while a null binder leaves receiver null. Writing creates a StubReceiver first if no receiver is
 * set, then writes that receiver's binder.
 */
package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultHolder implements Parcelable {
    /**
     * Rebuilds holders through the Parcel constructor; newArray returns a typed ResultHolder array
     * of length n.
     */
    public static final Parcelable.Creator<ResultHolder> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new ResultHolder(parcel);
        }

        @Override
        public final Object[] newArray(int n) {
            return new ResultHolder[n];
        }
    };
    /**
     * Null after reading a null binder, until the first writeToParcel fills it.
     */
    public ResultReceiver receiver;

    public ResultHolder(Parcel parcel) {
        IBinder iBinder = parcel.readStrongBinder();
        ResultReceiver obj;
        if (iBinder == null) {
            obj = null;
        } else {
            // Use the local implementation when in the same process, otherwise wrap the binder in a proxy
            IInterface iInterface;
            iInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if ((iInterface != null) && (iInterface instanceof ResultReceiver)) {
                obj = (ResultReceiver) iInterface;
            } else {
                obj = new ResultReceiver.Stub.Proxy(iBinder);
            }
        }
        this.receiver = obj;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public void deliverResult(int n, Bundle bundle) {
    }

    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        // The lock makes the null check and lazy creation atomic, so concurrent writes of the same
        // holder share one StubReceiver.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new StubReceiver();
            }
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    public final class StubReceiver extends ResultReceiver.Stub {
    }
}
