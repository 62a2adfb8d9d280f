/*
 * Collects a prompt's texts and buttons in fields and builds a fresh AlertDialog from them on each
 * show(). Only the last dialog is kept, so dismiss() can close it.
 */
package helper

import android.app.AlertDialog
import android.content.Context
import android.view.View

/**
 * A prompt with a title, a message and two buttons. One instance serves many prompts: each show()
 * shows the texts and buttons last set. A button closes the prompt, then runs its action, if any.
 */
class MessageDialog(private val context: Context) {
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var cancelable = true
    /**
     * A button as its label and optional action. Null leaves that button out. Once set, a button
     * stays for every later show(), because nothing clears it.
     */
    private var negative: Pair<String, ((View?) -> Unit)?>? = null
    private var positive: Pair<String, ((View?) -> Unit)?>? = null
    private var dialog: AlertDialog? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setMessage(message: String) {
        this.message = message
    }

    fun setSpannableMessage(message: CharSequence) {
        this.message = message
    }

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun setNegativeButton(action: ((View?) -> Unit)?, text: String) {
        negative = text to action
    }

    fun setPositiveButton(action: ((View?) -> Unit)?, text: String) {
        positive = text to action
    }

    fun show() {
        // Closes the prompt still on screen, so one instance never shows two at once.
        dialog?.dismiss()
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
        // Actions get a null view, because the dialog's click listener has no view to pass.
        negative?.let { (text, action) -> builder.setNegativeButton(text) { _, _ -> action?.invoke(null) } }
        positive?.let { (text, action) -> builder.setPositiveButton(text) { _, _ -> action?.invoke(null) } }
        dialog = builder.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
