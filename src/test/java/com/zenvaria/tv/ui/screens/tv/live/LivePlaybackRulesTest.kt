/*
 * Checks the pure helpers that live playback's error recovery uses, with no player or screen: the
 * retry decision, the drop-attempt counter, URL redaction and error classification. The two
 * private builders make PlaybackExceptions carrying an error code and an optional cause, so one
 * input can feed both classifyPlaybackError and httpResponseCode.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules live playback's error recovery rests on. */
class LivePlaybackRulesTest {
    private fun error(code: Int, cause: Throwable? = null) = PlaybackException("failed", cause, code)

    /**
     * The status travels in an InvalidResponseCodeException cause with no headers or body;
     * httpResponseCode(http(404)) recovers 404 from it.
     */
    private fun http(status: Int) =
        error(PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS, HttpDataSource.InvalidResponseCodeException(status, null))

    @Test
    fun retryDecision() {
        // The budget is inclusive: retryCount 3 of maxRetries 3 still retries, while 4 of 3 below
        // does not.
        assertTrue(shouldRetryLiveTvPlayback(httpResponseCode = 500, retryCount = 3, maxRetries = 3, isHls = false))
        // A null code, a failure with no HTTP response, retries while within the budget.
        assertTrue(shouldRetryLiveTvPlayback(httpResponseCode = null, retryCount = 1, maxRetries = 1, isHls = false))
        // Past the budget, refused credentials, and a missing progressive stream end the retries.
        assertFalse(shouldRetryLiveTvPlayback(httpResponseCode = 500, retryCount = 4, maxRetries = 3, isHls = false))
        // A 403 ends retries even when the stream is HLS.
        assertFalse(shouldRetryLiveTvPlayback(httpResponseCode = 403, retryCount = 1, maxRetries = 3, isHls = true))
        assertFalse(shouldRetryLiveTvPlayback(httpResponseCode = 404, retryCount = 1, maxRetries = 3, isHls = false))
        // The same 404 as the line above flips on isHls alone: it ends a progressive stream but
        // retries an HLS one.
        assertTrue(shouldRetryLiveTvPlayback(httpResponseCode = 404, retryCount = 1, maxRetries = 3, isHls = true))
        // Catch-up with a single candidate URL has no retries at all.
        assertFalse(shouldRetryLiveTvPlayback(httpResponseCode = null, retryCount = 1, maxRetries = 0, isHls = true))
    }

    @Test
    fun dropAttemptsStartAfreshAfterAHealthyRun() {
        // A fixed clock makes each readySince offset exact.
        val now = 100_000L
        // With no ready time the count carries on, 2 becomes 3, whatever the end.
        assertEquals(3, liveDropAttempt(2, readySince = null, now = now, cleanEof = false))
        // Ready for only 1 s is not a healthy run, so even a clean end counts on.
        assertEquals(3, liveDropAttempt(2, readySince = now - 1_000L, now = now, cleanEof = true))
        // Exactly LIVE_HEALTHY_RUN_MS counts as healthy: the counter restarts and this error drop
        // is attempt 1.
        assertEquals(1, liveDropAttempt(2, readySince = now - LIVE_HEALTHY_RUN_MS, now = now, cleanEof = false))
        // After a healthy run a clean end restarts the counter at 0.
        assertEquals(0, liveDropAttempt(2, readySince = now - LIVE_HEALTHY_RUN_MS, now = now, cleanEof = true))
    }

    @Test
    fun urlRedactionHidesCredentials() {
        // User info, the two path segments after live and the token value become ***; host, port,
        // channel file and the bare hd flag are kept.
        assertEquals(
            "http://***@host:8080/live/***/***/101.ts?token=***&hd",
            redactPlaybackUrl("http://me:pw@host:8080/live/viewer/secret1/101.ts?token=abc&hd"),
        )
        // A URL with none of those parts comes back unchanged.
        assertEquals("https://cdn.example/a/b.m3u8", redactPlaybackUrl("https://cdn.example/a/b.m3u8"))
    }

    @Test
    fun errorClassification() {
        assertEquals("HTTP 404", classifyPlaybackError(http(404)))
        assertEquals(404, httpResponseCode(http(404)))
        // The LiveCleanEofException cause outranks the connection-failed code: stream ended, not
        // network error.
        assertEquals("stream ended", classifyPlaybackError(error(PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, LiveCleanEofException())))
        assertEquals("fell behind the live window", classifyPlaybackError(error(PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW)))
        // A SocketTimeoutException cause gives stream stalled even under the unspecified IO code.
        assertEquals("stream stalled", classifyPlaybackError(error(PlaybackException.ERROR_CODE_IO_UNSPECIFIED, java.net.SocketTimeoutException())))
        assertEquals("network error", classifyPlaybackError(error(PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED)))
        assertEquals("unsupported or damaged stream", classifyPlaybackError(error(PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED)))
    }
}
