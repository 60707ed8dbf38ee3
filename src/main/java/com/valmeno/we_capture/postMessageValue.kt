/*
 * Reads a lookup key from a JSON argument and fetches the matching string from StringStorageHL. It
 * then passes that string to the resolver on the main dispatcher.
 */
package com.valmeno.we_capture

import com.valmeno.we_capture.storage.StringStorageHL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun WebViewActivity.postMessageValue(argument:String, resolver:String ) {
    val json = JSONObject(argument)
    // The key comes from the field named value, not from a field named key.
    val key = json.getString("value")
    val value=StringStorageHL.getItem(key, "", this )

    withContext(Dispatchers.Main){
        evaluateMessageValue(resolver, value)
    }
}
