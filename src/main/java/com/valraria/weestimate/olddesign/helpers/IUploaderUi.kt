/*
 * Uploader callbacks for storing an exception, outcome navigation and launching intents with
 * request codes.
 */
package com.valraria.weestimate.olddesign.helpers

import android.content.Intent

interface IUploaderUi {
    fun setLastEx(ex : Exception)
    fun showPtImage()
    fun gotoSuccess()
    fun gotoIncomplete()
    fun startActivityResult(intent : Intent, code : Int)
}
