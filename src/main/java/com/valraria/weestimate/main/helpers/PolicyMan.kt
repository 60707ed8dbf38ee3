/*
 * Keeps the server-supplied policy list as policies.json in the app files folder and answers
 * yes/no lookups against it. extractAndSave writes the list, and getBool reads the file again
 * through loadPolicies on every call, so a lookup always sees the last saved list. A missing file
 * or a read or parse error gives an empty list, so every key then reads as false.
 */
package com.valraria.weestimate.main.helpers

import android.content.Context

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.types.Policy

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

object PolicyMan {

    var disableGalleryKey = "disable-gallery"

    var deletePhotosKey = "delete-photos"

    /**
     * Names match without regard to case and the first match wins over duplicates. The result is
     * true only for the value "1", so "true" or "yes" give false, and so does a missing policy or
     * a null value.
     */
    fun getBool(context: Context, key: String): Boolean {
        val policies = loadPolicies(context)
        val policy = policies.firstOrNull { it.name.equals(key, true) }
        val value = policy?.value ?: return false
        return value.equals("1", true)
    }


    /**
     * If the response has no "policies" key, the saved file is left alone and earlier policies
     * stay in force; write errors go to the caller.
     */
    @Throws(Exception::class)
    fun extractAndSave(context: Context, rootJson: JSONObject) {
        if (rootJson.has("policies")) {
            val filesFolder = FileHelpers.getFilesFolder(context)
            val policiesStr = rootJson["policies"].toString()
            FileHelpers.writeDataFile(context, File(filesFolder,"policies.json"), policiesStr)
        }
    }

    private fun loadPolicies(context: Context): ArrayList<Policy> {
        val policies = ArrayList<Policy>()
        try {
            val filesFolder = FileHelpers.getFilesFolder(context)
            val policiesFile = File(filesFolder,"policies.json")
            val content = FileHelpers.readDataFile(context, policiesFile)
            if (content != null) {
                val jPolicies = JSONArray(content)
                for (i in 0 until jPolicies.length()) {
                    val jPolicy = jPolicies.getJSONObject(i)
                    policies.add(Policy(jPolicy))
                }
            }

        } catch (e: Exception) {
            ExceptionHandler.processException(context, e)
        }
        return policies
    }


}
