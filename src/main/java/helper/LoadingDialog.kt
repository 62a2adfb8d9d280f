/*
 * Builds a plain dialog whose content is a horizontal row holding a spinner and a text view.
 * Callers show or dismiss it through Dialog, and can change its text while it is up. The padding
 * is 48 pixels on each side.
 */
package helper

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A spinner with a line of text, shown while a request runs. */
class LoadingDialog(context: Context) : Dialog(context) {
    private val textView = TextView(context)

    init {
        val layout = LinearLayout(context)
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(48, 48, 48, 48)
        layout.addView(ProgressBar(context))
        layout.addView(textView)
        setContentView(layout)
    }

    fun setLoadingText(text: String) {
        textView.text = text
    }

    /**
     * Another name for setLoadingText; both write the same text view.
     */
    fun setMessage(text: String) = setLoadingText(text)
}
