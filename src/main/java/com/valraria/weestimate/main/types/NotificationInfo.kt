/*
 * Carries a user message with how to show it, its log level, an optional title and exception, and
 * a hide flag.
 */
package com.valraria.weestimate.main.types

class NotificationInfo {
    var text: String
    var type: NotificationType
    var level: LogLevel = LogLevel.Warning
    var exception: Exception? = null
    var hide: Boolean = false
    var title: String? = null

    /**
     * Delegates with empty text and the ALERT type, then raises the level to Error; the other
     * constructors keep Warning unless they are given a level.
     */
    constructor(exception: Exception) : this("") {
        this.exception = exception
        this.level = LogLevel.Error
    }

    constructor(text: String, type: NotificationType = NotificationType.ALERT) {
        this.text = text
        this.type = type
    }

    constructor(text: String, type: NotificationType, level: LogLevel) {
        this.text = text
        this.type = type
        this.level = level
    }

    constructor(text: String, type: NotificationType, hide: Boolean) {
        this.text = text
        this.type = type
        this.hide = hide
    }

    constructor(text: String, title: String, type: NotificationType, level: LogLevel) {
        this.text = text
        this.type = type
        this.title = title
        this.level = level
    }
}
