/*
 * Stand-in for the one interface of AndroidX's view-binding library (androidx.databinding:viewbinding), which
 * the registry this build reaches does not serve: what the hand-written bindings in databinding/ implement.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
