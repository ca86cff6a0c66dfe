package com.zenvaria.tv.network

import androidx.media3.common.PlaybackException
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** Pause after a 429/503 that names no Retry-After. */
private const val DEFAULT_PROVIDER_COOLDOWN_MS = 30_000L

private fun PlaybackException.causes(): Sequence<Throwable> = generateSequence(cause) { it.cause }

/** The error comes from a stream session the app closed itself (e.g. when leaving the screen). */
fun isIptvStreamSessionClosed(error: PlaybackException): Boolean =
    error.causes().any { it is IptvStreamSessionClosedException }

/** The request was held back because the provider's pause window is open. */
fun isIptvProviderRequestPaused(error: PlaybackException): Boolean =
    error.causes().any { it is IptvProviderRequestPausedException }

/**
 * How long the provider asks to be left alone after answering [status]: none unless 429 or 503;
 * then the Retry-After value ([retryAfter], seconds or an HTTP date compared with [nowMs]), else
 * a default pause.
 */
fun iptvProviderCooldownMs(status: Int, retryAfter: String?, nowMs: Long): Long {
    if (status != 429 && status != 503) return 0L
    val value = retryAfter?.trim().orEmpty()
    value.toLongOrNull()?.let { return it * 1_000L }
    val date = runCatching { ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME) }.getOrNull()
    return date?.let { (it.toInstant().toEpochMilli() - nowMs).coerceAtLeast(0L) } ?: DEFAULT_PROVIDER_COOLDOWN_MS
}
