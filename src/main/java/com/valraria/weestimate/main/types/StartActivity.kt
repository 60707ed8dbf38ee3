/*
 * Bundles an Intent with a request code that defaults to 0.
 */
package com.valraria.weestimate.main.types

import android.content.Intent

data class StartActivity(
    val intent: Intent,
    val requestCode: Int = 0
)
