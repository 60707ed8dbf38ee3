/*
 * Short aliases for string-to-string maps and pairs of strings.
 */
package com.valraria.weestimate.main.types

typealias MapOfStrings = Map<String, String>
typealias PairOfStrings = Pair<String, String>
