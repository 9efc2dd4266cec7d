/*
 * Stand-in for Anko commons (org.jetbrains.anko), which no registry serves: starting an activity
 * with extras, toasts and typed view lookup.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import java.io.Serializable

/** Starts activity T with each pair as an extra. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(intentWithExtras(Intent(this, T::class.java), params))
}

@PublishedApi
internal fun intentWithExtras(intent: Intent, params: Array<out Pair<String, Any?>>): Intent {
    for ((key, value) in params) {
        // Unlike Anko, which also puts Bundle and Parcelable extras, this stub throws for any
        // value that is not an Int, a String or Serializable.
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Extra $key has a type an intent cannot carry: ${value.javaClass.name}")
        }
    }
    return intent
}

fun Context.toast(message: Int): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.longToast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_LONG).apply { show() }

@Suppress("UNCHECKED_CAST")
fun <T : View> Activity.find(id: Int): T = findViewById<View>(id) as T
