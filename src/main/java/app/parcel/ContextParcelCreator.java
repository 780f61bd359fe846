/*
 * Rebuilds a ContextParcel from a parcel written by ContextParcel.writeToParcel. The loop runs
 * while the data position is before the end value. Each case label matches one field id from
 * writeToParcel and fills a local, which starts as false or null. Ids other than 1 to 6 take the
 * default branch. The collected locals go to the constructor in its parameter order.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ContextParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.y(parcel);
        boolean enabled = false;
        boolean visible = false;
        boolean locked = false;
        boolean hidden = false;
        String str = null;
        IBinder iBinder = null;
        // Every branch has to move the parcel position past its field, or the loop could never
        // reach end.
        while (parcel.dataPosition() < end) {
            int header =    SafeParcelReader.r(parcel);
            // Ids map as in writeToParcel: 1 packageName, 2 isEnabled, 3 isVisible, 4 the context
            // binder, 5 isLocked and 6 isHidden.
            switch (SafeParcelReader.l(header)) {
                case 1:
                    str =  SafeParcelReader.f(parcel, header);
                    break;
                case 2:
                    enabled = SafeParcelReader.m(parcel, header);
                    break;
                case 3:
                    visible =  SafeParcelReader.m(parcel, header);
                    break;
                case 4:
                    iBinder =  SafeParcelReader.s(parcel, header);
                    break;
                case 5:
                    locked =  SafeParcelReader.m(parcel, header);
                    break;
                case 6:
                    hidden =  SafeParcelReader.m(parcel, header);
                    break;
                default:
                    SafeParcelReader.x(parcel, header);
                    break;
            }
        }
        SafeParcelReader.k(parcel, end);
        // Fields missing from the parcel arrive as false or null; a null binder is still handed to
        // the constructor's unwrap step.
        return new ContextParcel(str, enabled, visible, iBinder, locked, hidden);
    }

    @Override
    public final Object[] newArray(int i) {
        // Needed by the Parcelable contract for reading arrays; slots start as null.
        return new ContextParcel[i];
    }
}
