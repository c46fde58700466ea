// Stand-in for the back end server, which can't be had here: a loopback HTTP server that takes the
// form POST action=...&data=..., answers 200 with "<action>:<data>", or 400 when the action is not
// one of Action's names or data is empty.
package stubs

import com.sun.net.httpserver.HttpServer
import sdk.model.Action
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class BackEndStub : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val host: String
        get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&")
                .associate { decode(it.substringBefore("=")) to decode(it.substringAfter("=", "")) }
            val action = form["action"]
            val data = form["data"].orEmpty()
            val (code, body) = if (Action.values().any { it.name == action } && data.isNotEmpty()) {
                200 to "$action:$data"
            } else {
                400 to "refused: unknown action or empty data"
            }
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun decode(text: String): String = URLDecoder.decode(text, "UTF-8")

    override fun close() {
        server.stop(0)
    }
}
