package com.zenvaria.tv.data.api

import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal val serviceGson = Gson()

/**
 * Base URL of an online service, from the setting `zenvaria.<service>.url` (a Java system property);
 * without it, a loopback URL on the service's own port.
 */
fun serviceUrl(service: String, defaultPort: Int): String =
    (System.getProperty("zenvaria.$service.url") ?: "http://127.0.0.1:$defaultPort").trimEnd('/')

/** Appends query parameters (values URL-encoded, nulls left out) to [url]. */
fun withQuery(url: String, vararg params: Pair<String, Any?>): String {
    val query = params.filter { it.second != null }
        .joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }
    return if (query.isEmpty()) url else url + (if ('?' in url) "&" else "?") + query
}

/** GETs [url] on the IO dispatcher and returns the body; a status outside 2xx throws. */
suspend fun httpGetText(url: String, headers: Map<String, String> = emptyMap()): String =
    withContext(Dispatchers.IO) {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 10_000
            conn.readTimeout = 20_000
            headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
            val code = conn.responseCode
            if (code !in 200..299) throw IOException("HTTP $code for $url")
            conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

/** GETs [url] and reads its JSON body as [T]. */
internal suspend inline fun <reified T> httpGetJson(url: String, headers: Map<String, String> = emptyMap()): T =
    serviceGson.fromJson(httpGetText(url, headers), T::class.java)
