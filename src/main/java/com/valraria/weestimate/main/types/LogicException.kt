/*
 * Exception type that carries only a message, with no cause.
 */
package com.valraria.weestimate.main.types

class LogicException(message: String) : Exception(message){

}
