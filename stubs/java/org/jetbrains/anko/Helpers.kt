// A stand-in for Anko's runOnUiThread (org.jetbrains.anko), because Anko is not served by the
// package registries; only the member the app calls, written from its callers.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Runs f on the main thread: at once when already there, else posted to the main looper.
 */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f()
    else Handler(Looper.getMainLooper()).post { f() }
}
