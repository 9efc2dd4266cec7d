/*
 * Stand-in for Anko's alert dialog builder (org.jetbrains.anko.a_2), which no registry serves:
 * a dialog with a title, a message, an OK and a Cancel button.
 */
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

@Suppress("ClassName")
class a_2(context: Context) {

    private val builder = AlertDialog.Builder(context)
    private var dialog: AlertDialog? = null

    /** Sets the title. */
    fun a(title: CharSequence) {
        builder.setTitle(title)
    }

    /** Sets the message. */
    fun b(message: CharSequence) {
        builder.setMessage(message)
    }

    /** Sets what the OK button does. */
    fun a(onOk: DialogInterface.() -> Unit) {
        builder.setPositiveButton(android.R.string.ok) { dialogInterface, _ -> dialogInterface.onOk() }
    }

    /** Sets what the Cancel button does. */
    fun b(onCancel: DialogInterface.() -> Unit) {
        builder.setNegativeButton(android.R.string.cancel) { dialogInterface, _ -> dialogInterface.onCancel() }
    }

    /** Closes the dialog. */
    fun a() {
        dialog?.dismiss()
    }

    /** Shows the dialog. */
    fun b() {
        dialog = builder.show()
    }
}
