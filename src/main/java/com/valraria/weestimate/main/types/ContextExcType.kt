/*
 * Passes a result or an error to callbacks. When a Context is given, they run through Anko's
 * runOnUiThread; otherwise they run on the calling thread. In successFailure, an exception thrown
 * by onSuccess goes to onError, but one thrown by onError itself is not caught.
 */
package com.valraria.weestimate.main.types

import android.content.Context
import org.jetbrains.anko.runOnUiThread

class ContextExcType<T> {

    fun successFailure(t: T, context: Context?, onSuccess: (T) -> Unit, onError: (Exception)-> Unit){
        if (context != null) {
            context.runOnUiThread {
                try {
                    onSuccess.invoke(t)
                }
                catch (ex: Exception) {
                    onError.invoke(ex)
                }
            }
        }
        else {
            try {
                onSuccess.invoke(t)
            }
            catch (ex: Exception) {
                onError.invoke(ex)
            }
        }
    }

    fun failure(ex: Exception, context: Context?, onError: (Exception)-> Unit){
        if (context != null) {
            context.runOnUiThread {
                onError.invoke(ex)
            }
        }
        else {
            onError.invoke(ex)
        }
    }

}
