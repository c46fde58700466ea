/*
 * Adapts java.net.HttpURLConnection to the HttpConnection interface for POST requests. create
 * opens the URL, sets the method to POST with input and output enabled, and wraps the result in
 * HttpUrlConnection. Callers must set headers and timeouts before write. Writing opens the output
 * stream and connects, and after that HttpURLConnection refuses new request properties. After
 * write, getResponseCode decides whether to call read or readErrorStream, and both turn the body
 * into one string through readStream.
 */
package net.jalvovia

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

class UrlHttpFactory : HttpFactory {

    override fun create(url: URL): HttpConnection {
        return configurePost(url.openConnection())
    }

    private fun configurePost(connection: URLConnection): HttpConnection {
        (connection as HttpURLConnection).requestMethod = "POST"
        connection.doInput = true
        connection.doOutput = true

        return HttpUrlConnection(connection)
    }

    class HttpUrlConnection(private val mConnection: HttpURLConnection) : HttpConnection {
        override fun setReadTimeout(timeout: Int) {
            mConnection.readTimeout = timeout
        }

        override fun setHeaders(headers: Map<String, String>) {
            for (header in headers) {
                mConnection.setRequestProperty(header.key, header.value)
            }
        }

        /**
         * For status codes of 400 and above, HttpURLConnection throws an IOException from
         * inputStream, so error bodies have to come from readErrorStream.
         */
        override fun read(): String? {
            return readStream(mConnection.inputStream)
        }

        override fun getHeaders(): Map<String, String> {
            val headers = mutableMapOf<String, String>()
            var i = 0
            while (true) {
                // Stops at the first index with no value; a field with no key (the status line) is
                // skipped. A repeated header name keeps only its last value.
                val headerName = mConnection.getHeaderFieldKey(i)
                val headerValue = mConnection.getHeaderField(i)
                if (headerValue == null) {
                    break
                }
                if (headerName != null) {
                    headers[headerName] = headerValue
                }
                i++
            }
            return headers
        }

        override fun setConnectTimeout(timeout: Int) {
            mConnection.connectTimeout = timeout
        }

        /**
         * The body is sent as raw bytes, and the stream is closed in finally so a failed write
         * still releases it.
         */
        override fun write(content: ByteArray) {
            var outputStream: DataOutputStream? = null
            try {
                outputStream = DataOutputStream(mConnection.outputStream)
                outputStream.write(content)
                outputStream.flush()
            } finally {
                outputStream?.close()
            }
        }

        override fun getResponseCode(): Int {
            return mConnection.responseCode
        }

        override fun readErrorStream(): String? {
            // errorStream is null when the server sent no error body, and readStream then returns
            // null.
            return readStream(mConnection.errorStream)
        }

        /**
         * Joins lines with no separator, so a body of "a\nb" becomes "ab". An empty stream gives
         * "" and a null stream gives null. The reader decodes with the platform default charset.
         */
        private fun readStream(inputStream: InputStream?): String? {
            var reader: BufferedReader? = null
            var data: String? = null
            if (inputStream != null) {
                try {
                    reader = BufferedReader(InputStreamReader(inputStream))
                    val result = StringBuilder()
                    do {
                        val line = reader.readLine()
                        if (line != null) {
                            result.append(line)
                        } else {
                            data = result.toString()
                            break
                        }
                    } while (true)
                } finally {
                    reader?.close()
                }
            }
            return data
        }
    }
}
