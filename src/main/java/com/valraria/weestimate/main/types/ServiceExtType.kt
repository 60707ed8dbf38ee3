/*
 * Decodes integer codes into service types.
 */
package com.valraria.weestimate.main.types

enum class ServiceExtType {
    PartsTrader,
    Orm;

    companion object {
        fun fromValue(value: Int): ServiceExtType {
            // Only 0 gives PartsTrader; any other value, even -5, gives Orm.
            return when (value) {
                0 -> PartsTrader
                else -> Orm
            }
        }
    }
}
