package com.valraria.weestimate.main.types

/**
 * Severity of a log sent to the server. The name (toString) is sent as the "logLevel" field.
 */
enum class LogLevel {
    Error,
    Warning,
    Info
}
