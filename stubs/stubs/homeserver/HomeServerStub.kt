// Stand-in for a home media server (the user's own server, which can't be had here): an HTTP server on 127.0.0.1,
// port 0, with its own accounts. POST /auth with {"username","password"} answers {"token"} (a new one per sign-in)
// for a known account, and 401 for anything else. The app reaches it through the url a panel payload gives.
package stubs.homeserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

class HomeServerStub(private val accounts: Map<String, String>) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/auth") { exchange ->
            val sent = runCatching {
                Gson().fromJson(exchange.requestBody.readBytes().decodeToString(), JsonObject::class.java)
            }.getOrNull()
            val user = sent?.get("username")?.asString
            val known = exchange.requestMethod == "POST" && user != null && accounts[user] == sent?.get("password")?.asString
            val body = if (known) JsonObject().apply { addProperty("token", UUID.randomUUID().toString()) }.toString().toByteArray() else ByteArray(0)
            exchange.sendResponseHeaders(if (known) 200 else 401, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
