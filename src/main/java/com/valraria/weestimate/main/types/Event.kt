package com.valraria.weestimate.main.types

/**
 * Wraps a value posted through LiveData so that it is handled once: after the first
 * getContentIfNotHandled, later calls (for example after a configuration change) return null.
 */
class Event<out T>(private val content: T) {
    private var hasBeenHandled = false

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }
}
