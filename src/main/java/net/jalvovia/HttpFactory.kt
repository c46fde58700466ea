/*
 * Produces an HttpConnection for a given URL through create.
 */
package net.jalvovia

import java.net.URL

interface HttpFactory {
    fun create(url: URL): HttpConnection
}
