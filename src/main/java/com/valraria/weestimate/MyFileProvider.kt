/*
 * Subclasses the AndroidX FileProvider, passing the R.xml.files resource to its constructor.
 */
package com.valraria.weestimate

import androidx.core.content.FileProvider

class MyFileProvider : FileProvider(R.xml.files)
