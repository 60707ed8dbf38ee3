/*
 * Turns server reply text into a JSONObject, raising a plain Exception for arrays, malformed text
 * or a reply flagged as failed.
 */
package com.valraria.weestimate.main.network

import org.json.JSONException
import org.json.JSONObject

object JsonTools {
    @Throws(Exception::class)
    fun checkParseJson(strJsonArg: String): JSONObject {
        // Trims control characters and spaces at both ends, so a padded array is still caught by
        // isJsonArray.
        val strJson = strJsonArg.trim { it <= ' ' }
        if (isJsonArray(strJson)) {
            throw Exception("Try parse json array as json object")
        }
        var jsonObject: JSONObject
        try {
            jsonObject = JSONObject(strJson)

            // Check error
            if (jsonObject.has("success") && jsonObject.getInt("success") == 0) {
                throw if (jsonObject.has("error_desc"))
                    Exception(jsonObject.getString("error_desc"))
                    else
                    Exception("Error without description")
            }
        } catch (exc: JSONException) {
            throw Exception("Invalid json: $strJson")
        }
        return jsonObject
    }

    private fun isJsonArray(strJson:String) : Boolean {
        return strJson.length >= 2 && strJson[0] == '[' && strJson[strJson.length-1] == ']'
    }

    fun getJsonString(json: JSONObject, keyName: String, defValue: String = "") : String {
        return json.optString(keyName, defValue)
    }

}
