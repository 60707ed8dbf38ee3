/*
 * Deletes the stored string whose key is the "value" field of the JSON argument, then calls the
 * JavaScript resolver on the main thread with an empty result.
 */
package com.valmeno.we_capture

import com.valmeno.we_capture.storage.StringStorageHL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun WebViewActivity.deleteStorageItem(argument: String?, resolver: String) {
    val jsonObj = JSONObject(argument)
    val key = jsonObj.getString("value")
    StringStorageHL.deleteItem(key, this@deleteStorageItem)

    withContext(Dispatchers.Main) {
        evaluateJs(resolver, "")
    }
}
