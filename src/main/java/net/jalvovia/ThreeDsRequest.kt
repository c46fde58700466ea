/*
 * Holds request parameters in a mutable string map, empty by default.
 */
package net.jalvovia

class ThreeDsRequest(val params: MutableMap<String, String> = mutableMapOf())
