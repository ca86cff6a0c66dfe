// Stand-in for the panel's sign-in service (the provider panel's account service, which can't be had here): an
// HTTP server on 127.0.0.1, port 0, with its own services and accounts. GET /services lists the services as
// [{"name","host"}] in their order; POST /login with {"service","username","password"} answers the account's
// payload for a known account of that service, and an {"error"} object otherwise. The app reaches it through the
// `zenvaria.panel.url` setting.
package stubs.panel

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class PanelSignInStub(private val services: Map<String, String>, private val accounts: List<Account>) : AutoCloseable {
    /** An account of [service]; [payload] is the JSON object its sign-in answers (add-ons, home servers, ...). */
    data class Account(val service: String, val username: String, val password: String, val payload: String = "{}")

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/services") { exchange ->
            val list = JsonArray()
            services.forEach { (name, host) -> list.add(JsonObject().apply { addProperty("name", name); addProperty("host", host) }) }
            answer(exchange, 200, list.toString())
        }
        server.createContext("/login") { exchange ->
            val sent = runCatching {
                Gson().fromJson(exchange.requestBody.readBytes().decodeToString(), JsonObject::class.java)
            }.getOrNull()
            val service = sent?.get("service")?.asString
            val account = accounts.find {
                it.service == service && it.username == sent?.get("username")?.asString && it.password == sent.get("password")?.asString
            }
            when {
                exchange.requestMethod != "POST" || sent == null -> answer(exchange, 400, error("Bad request"))
                service !in services -> answer(exchange, 404, error("Unknown service"))
                account == null -> answer(exchange, 401, error("Invalid username or password."))
                else -> answer(exchange, 200, account.payload)
            }
        }
        server.start()
    }

    private fun error(text: String) = JsonObject().apply { addProperty("error", text) }.toString()

    private fun answer(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
