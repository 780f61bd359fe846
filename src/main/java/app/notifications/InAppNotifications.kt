package app.notifications

import android.content.Context
import android.widget.Toast

/** Short notices shown over the app. */
class InAppNotifications(private val context: Context) {
    /**
     * resId must be a string resource; LENGTH_LONG keeps the notice up longer.
     */
    fun show(resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
}
