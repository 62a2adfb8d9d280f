/*
 * Small helpers for a short toast and for opening a screen with string extras.
 */
package utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

object AppUtils {
    fun showToast(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /** Opens cls with the given string extras. */
    fun startActivity(context: Context, cls: Class<*>, vararg extras: Pair<String, String?>) {
        val intent = Intent(context, cls)
        for ((key, value) in extras) {
            intent.putExtra(key, value)
        }
        // Android refuses to start an activity from a context that is not an activity unless the
        // start asks for a new task.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
