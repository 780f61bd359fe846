package eu.eltator.simpletext.dropbox

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the app under Robolectric as Android does, the Application from the
 * manifest, then the launcher activity taken to resumed; prints the texts the screen shows and writes a
 * screenshot of the window (Robolectric's native graphics).
 * `-Dnotes=<folder>` copies a folder of notes into the app's notes folder first;
 * `-Dscreenshot=<file>` names the PNG (default target/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("notes")?.let {
            // Copied before launch so the first screen lists them; files of the same name are
            // replaced.
            File(it).copyRecursively(File(app.filesDir, "SimpleText"), overwrite = true)
        }
        // The launcher activity is the one the manifest names; !! fails if the manifest has none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // Runs the tasks the start posted, so the screen has settled before it is printed.
        shadowOf(Looper.getMainLooper()).idle()

        println("== ${launcher.simpleName}")
        printTexts(activity.window.decorView)
        // A dialog that was shown and dismissed is not printed.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== dialog")
            printTexts(it.window!!.decorView)
        }
        val root = activity.window.decorView
        // setup() has laid out the window; createBitmap throws on a width or height of 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("screenshot") ?: "target/start.png")
        // PNG is lossless, so the quality of 100 does not change the file.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
    }

    private fun printTexts(view: View) {
        // A view that is not visible is skipped with all its children.
        if (view.visibility != View.VISIBLE) return
        // A toolbar prints its title and its visible menu items instead of its child views.
        if (view is Toolbar) {
            println("toolbar: ${view.title}")
            for (i in 0 until view.menu.size()) {
                view.menu.getItem(i).takeIf { it.isVisible }?.let { println("menu: ${it.title}") }
            }
            return
        }
        if (view is TextView && view.text.isNotEmpty()) {
            // Views without an id are named by their class.
            val name = if (view.id == View.NO_ID) view.javaClass.simpleName else view.resources.getResourceEntryName(view.id)
            println("$name: ${view.text}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
