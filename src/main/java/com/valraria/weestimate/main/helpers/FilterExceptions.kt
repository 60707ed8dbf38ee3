/*
 * Turns exceptions into messages for the user and replaces network failures with a single
 * localized internet error. Detection is a case-insensitive substring search for each pattern in
 * the exception's toString(), which is the class name followed by ": " and the message.
 */
package com.valraria.weestimate.main.helpers

import android.content.Context
import com.valraria.weestimate.main.R

object FilterExceptions {

    /**
     * Patterns match anywhere in that text, so each one works as a class name plus the start of a
     * message. The bare "java.net.SocketTimeoutException" entry matches every such exception
     * whatever its message.
     */
    private val internetExceptions = mutableListOf(
        "java.lang.Exception: No network available",
        "com.amazonaws.services.s3.model.AmazonS3Exception: The difference between the request",
        "com.amazonaws.AmazonClientException: Unable to execute HTTP request",
        "com.amazonaws.services.s3.model.AmazonS3Exception: Your socket connection",
        "java.net.SocketTimeoutException: connect timed out",
        "java.net.UnknownHostException: Unable to resolve host",
        "java.io.IOException: unexpected end of stream on",
        "java.net.SocketException: Software caused connection abort",
        "java.net.ConnectException: Failed to connect to",
        "java.net.SocketException: recvfrom failed",
        "java.net.SocketTimeoutException: failed to connect to",
        "java.net.SocketTimeoutException: timeout",
        "com.amazonaws.AmazonClientException: Unable to execute HTTP request",
        "com.amazonaws.services.s3.model.AmazonS3Exception: Your socket",
        "com.amazonaws.services.s3.model.AmazonS3Exception: Forbidden",
        "java.net.SocketTimeoutException",
        "javax.net.ssl.SSLException: Connection closed by peer",
        "javax.net.ssl.SSLException: Read error",
        "javax.net.ssl.SSLException: SSL handshake aborted",
        "javax.net.ssl.SSLException: Write error",
        "javax.net.ssl.SSLHandshakeException: Connection closed by peer",
        "javax.net.ssl.SSLHandshakeException: SSL handshake aborted",
        "javax.net.ssl.SSLProtocolException: Read error"
    )

    fun getUserException(context: Context, exception: Exception): String {
        // Falls back to the localized internal error text when the exception has no message.
        var errorMessage = exception.message ?: context.getString(R.string.internal_error)
        if (isInternetException(exception)) {
            errorMessage = context.getString(R.string.internet_error)
        }
        return errorMessage
    }

    fun isInternetException(exception: Exception): Boolean {
        for (message in internetExceptions) {
            // Only this exception's own text is searched, so a network error wrapped as a cause
            // matches only if its text appears in the outer message. Example:
            // UnknownHostException("Unable to resolve host x") prints as
            // "java.net.UnknownHostException: Unable to resolve host x" and matches.
            if (exception.toString().contains(message, true)) {
                return true
            }
        }
        return false
    }

}
