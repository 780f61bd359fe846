/*
 * Parcelable status with a flag, a label and two int codes. The constructor passes mode and
 * priority through their converters and stores one less than each result. The getters return the
 * converter applied to the stored value. writeToParcel writes the stored values under ids 1 to 4,
 * and StatusParcelCreator passes them back into the constructor.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class StatusParcel extends ParcelableBase {
    public static final Parcelable.Creator<StatusParcel> CREATOR = new StatusParcelCreator();
    private final boolean enabled;
    private final String label;
    private final int mode;
    private final int priority;

    StatusParcel(boolean enabled, String label, int modeValue, int priorityValue) {
        this.enabled = enabled;
        this.label = label;
        // The stored value is the converter result minus one. For example, if convert returns 3,
        // mode holds 2.
        this.mode = ModeConverter.convert(modeValue)-1;
        this.priority = PriorityConverter.convert(priorityValue)-1;
    }

    public final int getMode() {
        // No one is added back here; the getter converts the stored, already reduced value.
        return ModeConverter.convert(mode);
    }

    public final String getLabel() {
        return label;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final int getPriority() {
        return PriorityConverter.convert(priority);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerStart =   ParcelWriter.beginObjectHeader(dest);
         ParcelWriter.writeBoolean(dest, 1, enabled);
         ParcelWriter.writeString(dest, 2, label, false);
         // Writes the stored mode, not the value given to the constructor, and the reader hands it
         // to the constructor, which converts and subtracts one again.
         ParcelWriter.writeInt(dest, 3, mode);
         ParcelWriter.writeInt(dest, 4, priority);
         ParcelWriter.finishObjectHeader(dest, headerStart);
    }
}
