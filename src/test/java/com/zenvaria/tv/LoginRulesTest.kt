/*
 * Checks three things: LoginLayout's size rules, LoginErrorMessages' rule that only known texts
 * pass unchanged, and the QrPairingServer phone form, exercised over real loopback HTTP.
 */
package com.zenvaria.tv

import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the sign-in screen rests on: its sizes, its error texts and the phone form's server. */
class LoginRulesTest {
    @Test
    fun layoutSizesFollowTheScreen() {
        val tv = LoginLayout(400, 800, true)
        assertTrue(tv.split && !tv.compact)
        val portrait = LoginLayout(400, 800, false)
        assertFalse(portrait.split)
        assertEquals(16, portrait.outer)
        val compact = LoginLayout(800, 400, false)
        assertTrue(compact.split && compact.compact)
        assertEquals(288, compact.compactFormHeight())
        assertEquals(0, LoginLayout.insideInset(20, 30))
        assertEquals(20, LoginLayout.insideInset(20, -5))
        // Expected values: 300 less 20, 20 and 40 is 220, which is within 500. The second case is
        // held to its last argument, 100. For 30 less 40, which would be negative, 1 is expected.
        assertEquals(220, LoginLayout.fitWidth(300, 20, 20, 40, 500))
        assertEquals(100, LoginLayout.fitWidth(300, -20, 0, 0, 100))
        assertEquals(1, LoginLayout.fitWidth(30, 20, 20, 0, 500))
    }

    @Test
    fun knownErrorsPassAndOthersBecomeGeneric() {
        // Known texts must pass exactly. The lower-case "invalid credentials" below shows that
        // matching is case-sensitive.
        listOf("Invalid credentials.", "Account expired", "Unable to connect. Please try again later.")
            .forEach { assertEquals(it, LoginErrorMessages.safe(it)) }
        val generic = "Unable to sign in. Check your details or try again later."
        assertEquals(generic, LoginErrorMessages.safe(null))
        assertEquals(generic, LoginErrorMessages.safe("invalid credentials"))
        assertEquals(generic, LoginErrorMessages.safe("java.net.ConnectException: refused"))
    }

    private fun request(url: String, form: String? = null): Pair<Int, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        if (form != null) {
            // Setting doOutput makes HttpURLConnection send a POST. Without a form, the request is
            // a GET.
            connection.doOutput = true
            connection.outputStream.use { it.write(form.toByteArray()) }
        }
        val code = connection.responseCode
        // On a non-200 reply the body comes from errorStream, which may be null, in which case the
        // text is empty.
        return code to ((if (code == 200) connection.inputStream else connection.errorStream)?.bufferedReader()?.readText() ?: "")
    }

    @Test
    fun thePhoneFormIsServedOnItsSecretPathAndTakesOneValidPost() {
        val received = CopyOnWriteArrayList<Triple<Int, String, String>>()
        // The form offers "A&B" and "<C>" with index 1 preselected. The callback records each
        // submission the server accepts.
        val live = QrPairingServer(InetAddress.getLoopbackAddress(), arrayOf("A&B", "<C>"), 1) { index, user, pass ->
            received += Triple(index, user, pass)
        }
        val liveUrl = live.getUrl()
        live.start()
        assertTrue(liveUrl.matches(Regex("http://127\\.0\\.0\\.1:\\d+/[0-9a-f]{32}")))
        assertEquals(404, request(liveUrl.substringBeforeLast('/') + "/guess").first)
        val form = request(liveUrl).second
        assertTrue(form.contains("<option value=\"0\">A&amp;B</option><option value=\"1\" selected>&lt;C&gt;</option>"))

        // Service indexes outside 0..1 are refused with 400 and must never reach the callback.
        assertEquals(400, request(liveUrl, "service=2&username=u&password=p").first)
        assertEquals(400, request(liveUrl, "service=-1&username=u&password=p").first)
        assertTrue(received.isEmpty())
        assertEquals(200 to "ok", request(liveUrl, "service=1&username=m%C3%BCller&password=a%26b"))
        val end = System.currentTimeMillis() + 5_000
        // The callback may run on the server's thread after the 200 reply, so the test polls for
        // up to 5 s. CopyOnWriteArrayList lets that thread append while this one reads.
        while (received.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(listOf(Triple(1, "müller", "a&b")), received)
        // After one accepted post the server stops answering, so the next request fails with an
        // IOException.
        assertTrue(runCatching { request(liveUrl, "service=0&username=u&password=p") }.exceptionOrNull() is IOException)
        live.close()
        // A second close must not throw, and no further submission may be recorded.
        live.close()
        assertEquals(1, received.size)
    }
}
