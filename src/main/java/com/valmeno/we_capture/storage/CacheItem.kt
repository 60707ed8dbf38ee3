/*
 * Value returned by a cache lookup. equals and hashCode compare the byte array by content instead
 * of by reference, so two items with the same key, metadata and bytes are equal and hash alike in
 * sets and maps.
 */
package com.valmeno.we_capture.storage

data class CacheItem (
    val key: String,
    val mime: String,
    val encoding: String,
    val bytes: ByteArray
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CacheItem

        if (key != other.key) return false
        if (mime != other.mime) return false
        if (encoding != other.encoding) return false
        if (!bytes.contentEquals(other.bytes)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + mime.hashCode()
        result = 31 * result + encoding.hashCode()
        result = 31 * result + bytes.contentHashCode()
        return result
    }
}
