/*
 * Rebuilds a StatusParcel from a parcel written by StatusParcel.writeToParcel. Reading continues
 * while the data position is before the end value. Nested id checks route id 1 to enabled, 2 to
 * the label, 3 to modeValue and 4 to priorityValue; any other id takes the innermost call. Fields
 * that never appear stay false, null or 0.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.y(parcel);
        boolean enabled = false;
        String str = null;
        int priorityValue = 0;
        int modeValue = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.r(parcel);
            int fieldId = SafeParcelReader.l(header);
            // These nested inequality checks act as a switch on the field id; each branch must
            // consume its field so the loop can progress.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            SafeParcelReader.x(parcel, header);
                        } else {
                            priorityValue = SafeParcelReader.t(parcel, header);
                        }
                    } else {
                        modeValue = SafeParcelReader.t(parcel, header);
                    }
                } else {
                    str =SafeParcelReader.f(parcel, header);
                }
            } else {
                enabled = SafeParcelReader.m(parcel, header);
            }
        }
        SafeParcelReader.k(parcel, end);
        // The locals are declared with priority before mode, but they are passed in the
        // constructor's order of enabled, label, mode and priority.
        return new StatusParcel(enabled, str, modeValue, priorityValue);
    }

    @Override
    public final Object[] newArray(int i) {
        return new StatusParcel[i];
    }
}
