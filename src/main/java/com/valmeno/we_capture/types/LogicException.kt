package com.valmeno.we_capture.types

/**
 * logic exception class, using for propagate errors to dart side.
 * Any data, related with strange algo flow, like DB record disappear, must be transmitted as this exception
 */
class LogicException(message: String) : Exception(message)
