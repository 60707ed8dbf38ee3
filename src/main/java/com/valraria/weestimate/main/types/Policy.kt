/*
 * Reads a policy's name and value strings from a JSON object through JsonTools at construction;
 * only name can be reassigned afterwards.
 */
package com.valraria.weestimate.main.types

import com.valraria.weestimate.main.network.JsonTools

import org.json.JSONObject

/** this class models the Policy Object
 */

class Policy(jsonObject: JSONObject) {
    var name: String = JsonTools.getJsonString(jsonObject, "name")
    val value: String = JsonTools.getJsonString(jsonObject, "value")

}
