/*
 * Declares one HTTP exchange: timeouts, request headers, writing a body, then reading the response
 * code, headers, body or error body.
 */
package net.jalvovia

interface HttpConnection {
    fun setReadTimeout(timeout: Int)
    fun setHeaders(headers: Map<String, String>)
    fun read(): String?
    fun getHeaders(): Map<String, String>
    fun setConnectTimeout(timeout: Int)
    fun write(content: ByteArray)
    fun getResponseCode(): Int
    fun readErrorStream(): String?
}
