package com.zenvaria.tv.network

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/** A stream whose connection the app closed on purpose (see [IptvPlaybackConnections]). */
class IptvStreamSessionClosedException(url: String) : IOException("Stream session closed: $url")

/** The provider asked for a pause (HTTP 429/503) and its window is still open. */
class IptvProviderRequestPausedException(val remainingMs: Long) :
    IOException("Provider requests paused for $remainingMs ms")

/** A stream prepared as progressive answered with an HLS playlist: [sourceUrl] plays as HLS. */
class IptvHlsFormatDetectedException(val sourceUrl: String) : IOException("HLS playlist at $sourceUrl")

/**
 * The IPTV stream HTTP client. It opens stream URLs with the stream's request headers, keeps the
 * connections it has open so they can be cancelled together, and holds back new requests while
 * the provider's pause window is open.
 */
class IptvHttpClient(
    private val connectTimeoutMs: Int = 10_000,
    private val readTimeoutMs: Int = 15_000,
) {
    internal val openConnections: MutableSet<HttpURLConnection> = ConcurrentHashMap.newKeySet()
    internal val cancelledConnections: MutableSet<HttpURLConnection> = ConcurrentHashMap.newKeySet()

    @Volatile private var pausedUntilMs = 0L

    /**
     * The player's data sources for one stream, sending [headers]. A stream not prepared as HLS
     * that answers with an HLS playlist fails with [IptvHlsFormatDetectedException].
     */
    fun dataSourceFactory(headers: Map<String, String>, expectHls: Boolean): DataSource.Factory =
        DataSource.Factory { IptvHttpDataSource(this, headers, expectHls) }

    internal fun open(url: String, headers: Map<String, String>): HttpURLConnection {
        val now = System.currentTimeMillis()
        if (pausedUntilMs > now) throw IptvProviderRequestPausedException(pausedUntilMs - now)
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = connectTimeoutMs
        connection.readTimeout = readTimeoutMs
        headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        openConnections += connection
        try {
            val code = connection.responseCode
            if (code !in 200..299) {
                val cooldownMs = iptvProviderCooldownMs(code, connection.getHeaderField("Retry-After"), now)
                if (cooldownMs > 0) pausedUntilMs = now + cooldownMs
                throw HttpDataSource.InvalidResponseCodeException(code, connection.responseMessage)
            }
            return connection
        } catch (e: IOException) {
            throw closedOr(connection, url, e).also { close(connection) }
        }
    }

    /** A failure on a connection the app cancelled is the session closing, not a stream fault. */
    internal fun closedOr(connection: HttpURLConnection, url: String, error: IOException): IOException =
        if (connection in cancelledConnections) IptvStreamSessionClosedException(url) else error

    internal fun close(connection: HttpURLConnection) {
        openConnections -= connection
        cancelledConnections -= connection
        connection.disconnect()
    }
}

/** The player's HTTP data source over [IptvHttpClient]. */
private class IptvHttpDataSource(
    private val client: IptvHttpClient,
    private val headers: Map<String, String>,
    private val expectHls: Boolean,
) : DataSource {
    private var connection: HttpURLConnection? = null
    private var url = ""

    override fun open(dataSpec: DataSpec): Long {
        url = dataSpec.uri.toString()
        val opened = client.open(url, headers)
        connection = opened
        if (!expectHls && opened.contentType?.contains("mpegurl", ignoreCase = true) == true) {
            throw IptvHlsFormatDetectedException(url)
        }
        return opened.contentLengthLong
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val open = connection ?: return -1
        return try {
            open.inputStream.read(buffer, offset, length)
        } catch (e: IOException) {
            throw client.closedOr(open, url, e)
        }
    }

    override fun close() {
        connection?.let(client::close)
        connection = null
    }
}

/** The open stream connections of the IPTV clients. */
object IptvPlaybackConnections {
    /**
     * Closes every connection [client] has open, on a background thread so the caller (the screen
     * leaving) never waits on the network. Reads on them then end as a closed session.
     */
    fun cancelAllAsync(client: IptvHttpClient) {
        val open = client.openConnections.toList()
        client.cancelledConnections += open
        Thread({ open.forEach { it.disconnect() } }, "iptv-cancel").start()
    }
}
