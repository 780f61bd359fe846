/*
 * Parcelable value carrying a package name, four flags and a Context. writeToParcel writes each
 * field under a numbered id between a header call and its finish call, wrapping the Context as an
 * IBinder. ContextParcelCreator reads those ids back and calls the package-private constructor,
 * which unwraps the binder into a Context. Ids 1 to 6 must mean the same field on both sides.
 */
package app.parcel;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.ParcelableBase;
import wrapper.ObjectHandle;
import wrapper.WrappedObject;

public final class ContextParcel extends ParcelableBase {
    /**
     * Android looks up this static field to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<ContextParcel> CREATOR = new ContextParcelCreator();
    private final String packageName;
    private final boolean isEnabled;
    private final boolean isVisible;
    private final Context context;
    private final boolean isLocked;
    private final boolean isHidden;

    ContextParcel(String packageName, boolean isEnabled, boolean isVisible, IBinder context, boolean isLocked,
                  boolean isHidden) {
        this.packageName = packageName;
        this.isEnabled = isEnabled;
        this.isVisible = isVisible;
        // The binder read from the parcel is unwrapped back into the Context. The cast throws if
        // the wrapped object is of another type.
        this.context = (Context) WrappedObject.unwrap(ObjectHandle.Stub.asInterface(context));
        this.isLocked = isLocked;
        this.isHidden = isHidden;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        String str = this.packageName;
        // The returned position must be passed to finishObjectHeader after the last field, so no
        // field may be written after that call.
        int headerStart = ParcelWriter.beginObjectHeader(dest);
        ParcelWriter.writeString(dest, 1, str, false);
        ParcelWriter.writeBoolean(dest, 2, this.isEnabled);
        ParcelWriter.writeBoolean(dest, 3, this.isVisible);
        // The Context travels as a wrapped binder, so the constructor can unwrap it on the reading
        // side.
        ParcelWriter.writeIBinder(dest, 4, (IBinder) WrappedObject.wrap(this.context), false);
        ParcelWriter.writeBoolean(dest, 5, this.isLocked);
        ParcelWriter.writeBoolean(dest, 6, this.isHidden);
        ParcelWriter.finishObjectHeader(dest, headerStart);
    }
}
