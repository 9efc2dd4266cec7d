/*
 * Stand-in for Anko's alert dialog builder (org.jetbrains.anko.AlertDialogBuilder), which no registry serves:
 * a dialog with a title, a message, an OK and a Cancel button.
 */
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

class AlertDialogBuilder(context: Context) {

    private val builder = AlertDialog.Builder(context)
    private var dialog: AlertDialog? = null

    /** Sets the title. */
    fun title(title: CharSequence) {
        builder.setTitle(title)
    }

    /** Sets the message. */
    fun message(message: CharSequence) {
        builder.setMessage(message)
    }

    /** Sets what the OK button does. */
    fun okButton(onOk: DialogInterface.() -> Unit) {
        builder.setPositiveButton(android.R.string.ok) { dialogInterface, _ -> dialogInterface.onOk() }
    }

    /** Sets what the Cancel button does. */
    fun cancelButton(onCancel: DialogInterface.() -> Unit) {
        builder.setNegativeButton(android.R.string.cancel) { dialogInterface, _ -> dialogInterface.onCancel() }
    }

    /** Closes the dialog. */
    fun dismiss() {
        dialog?.dismiss()
    }

    /** Shows the dialog. */
    fun show() {
        dialog = builder.show()
    }
}
