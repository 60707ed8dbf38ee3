/*
 * Parses a key and value pair from a JSON argument and saves it through StringStorageHL. It then
 * answers the resolver on the main dispatcher.
 */
package com.valmeno.we_capture

import com.valmeno.we_capture.storage.StringStorageHL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun WebViewActivity.postMessageStore(argument:String, resolver:String) {
    val json = JSONObject(argument)
    // getString throws if either field is missing, so nothing is stored in that case.
    val key = json.getString("key")
    val value = json.getString("value")
    StringStorageHL.setItem(key, value, this)
    withContext(Dispatchers.Main){
        evaluateEmptyAfterStore(resolver)
    }
}
