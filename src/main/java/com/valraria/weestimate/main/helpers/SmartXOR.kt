/*
 * Turns strings into Base64 text after an in-place XOR pass, turns such text back, and hashes
 * strings to lowercase hex SHA-256. encode and decode run the same smartXor step, which undoes
 * itself: it never changes the last byte or the length, and the key comes only from those two.
 * Decoding therefore rebuilds the same key stream that encoding used.
 */
package com.valraria.weestimate.main.helpers

import android.util.Base64
import java.nio.charset.Charset
import java.security.MessageDigest
import kotlin.experimental.xor

object SmartXOR {
    fun encode(input: String): String {
        val inputBytes = input.toByteArray()
        smartXor(inputBytes)
        return base64Encode(inputBytes)
    }

    fun decode(input: String): String {
        val inputBytes = base64Decode(input)
        smartXor(inputBytes)
        return String(inputBytes)
    }

    fun sha256(base: String): String {
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(base.toByteArray(charset("UTF-8")))
            val hexString = StringBuffer()

            for (aHash in hash) {
                // Masking with 0xff turns a negative byte such as -1 into 255 before formatting,
                // so it prints as "ff" and not as a sign-extended value. A value below 16, such as
                // 0x0a, prints as "a" and is padded to "0a", so the result is always 64
                // characters.
                val hex = Integer.toHexString(0xff and aHash.toInt())
                if (hex.length == 1) hexString.append('0')
                hexString.append(hex)
            }

            return hexString.toString()
        } catch (ex: Exception) {
            throw RuntimeException(ex)
        }
    }

    private fun smartXor(data: ByteArray) {
        // Placeholder for the 254-byte obfuscation key
        val baseKey = ByteArray(254)

        // Empty input has no last byte to seed the key, so it is left as it is.
        if (data.isEmpty()) {
            return
        }

        // The last byte stays untouched and, with the length, seeds the key
        val key = (data[data.size - 1] xor data.size.toByte())

        // toByte keeps only the low 8 bits of the length, so lengths of 300 and 44 add the same
        // value to the seed.
        for (i in 0..253) {
            baseKey[i] = (baseKey[i] xor key)
        }

        var index = 0
        // Cycles through the 254-byte key until every byte but the last is XORed. For 300 bytes,
        // key bytes 0..253 cover indices 0..253 and key bytes 0..44 cover indices 254..298. A
        // one-byte input breaks out at once and stays unchanged.
        w@ while (true) {
            for (v in baseKey) {
                if (index >= data.size - 1) break@w
                data[index] = (data[index] xor v)
                index++
            }
        }
    }

    private fun base64Decode(input: String): ByteArray {
        return Base64.decode(input, Base64.DEFAULT)
    }

    private fun base64Encode(bytes: ByteArray): String {
        // Base64.DEFAULT wraps long output into lines and ends it with a newline; decoding with
        // DEFAULT accepts that form.
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }
}
