/*
 * Looks up the display name of a content URI from its DISPLAY_NAME column, returning an empty
 * string when the query, the column or the first row is unavailable.
 */
package com.valraria.weestimate.main.utils

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns

fun ContentResolver.getFileName(fileUri: Uri): String {
    var name = ""

    val returnCursor: Cursor? = this.query(fileUri, null, null, null, null)
    if (returnCursor != null) {
        try {
            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (nameIndex >= 0 && returnCursor.moveToFirst()) {
                name = returnCursor.getString(nameIndex) ?: ""
            }
        } finally {
            // Closed in finally so the cursor is released even if reading the column throws.
            returnCursor.close()
        }
    }

    return name
}
