// Stand-in for the device that hosts the app: starts the API stand-in, launches the manifest's
// launcher activity under Robolectric and, as the system would, opens each activity the app starts.
// Once the app rests, it prints the screen reached (activity and visible texts) and saves a
// screenshot to target/screen.png. Started by the README's start command; not one of the tests.
package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import com.dravonia.shuttle.proxy.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import utils.PrefsHelper
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val server = ApiServer(URL(app.getString(R.string.api_url)).port).start()
        // -Dlaunch.account=name:password: a user who signed in on an earlier run
        System.getProperty("launch.account")?.let {
            val (name, password) = it.split(":", limit = 2)
            PrefsHelper.putString("key.userid", server.register(name, password).token)
        }
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        var quiet = 0
        while (quiet < 50) {
            if (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(cls, intent).setup().get()
                quiet = 0
            } else {
                quiet++
                Thread.sleep(40)
            }
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(app).nextStartedActivity?.takeIf { it.component != null }
        }
        val screen = activity!!
        println("Screen: " + screen.javaClass.name)
        println("Texts: " + visibleTexts(screen.window.decorView))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("Dialog: " + visibleTexts(it.window!!.decorView))
        }
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
        server.stop()
    }

    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() } ?: view.hint?.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
