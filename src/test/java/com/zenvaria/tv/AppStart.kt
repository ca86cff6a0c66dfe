/*
 * Starts the IPTV, sports, sports add-on and panel sign-in servers plus CatalogStandIns, and
 * publishes their URLs as system properties. It then drives PanelLoginActivity under Robolectric
 * and dumps its visible texts and a PNG. With start.signIn set, it submits the login form and
 * repeats the dump for MainActivity. The finally block clears the properties and shuts everything
 * down, even when a wait or a view lookup throws.
 */
package com.zenvaria.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.catalogs.CatalogStandIns
import stubs.iptv.IptvProviderStub
import stubs.panel.PanelSignInStub
import stubs.sports.SportsAddonStub
import stubs.sports.SportsMetadataStub

/**
 * The app's start (README): brings the stand-in servers up on loopback, points the settings at them,
 * launches the launcher activity, prints the texts it shows and writes a PNG of its window. With
 * -Dstart.signIn=true it signs in as the stand-in's viewer account and goes on into MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class AppStart {
    @Test
    fun start() {
        val iptv = IptvProviderStub.start()
        val sports = SportsMetadataStub.start()
        val sportsAddons = SportsAddonStub.start()
        val catalogs = CatalogStandIns()
        // The panel maps its single service name to the IPTV server's URL and knows one account
        // for that service.
        val panel = PanelSignInStub(linkedMapOf("Zenvaria IPTV" to iptv.url()),
            listOf(PanelSignInStub.Account("Zenvaria IPTV", "viewer", "secret1")))
        val settings = mapOf("zenvaria.panel.url" to panel.url, "zenvaria.iptv.url" to iptv.url(),
            "zenvaria.sports.url" to sports.url(), "zenvaria.sportsaddon.url" to sportsAddons.url())
        settings.forEach { (name, url) -> System.setProperty(name, url) }
        try {
            val login = Robolectric.buildActivity(PanelLoginActivity::class.java).setup().get()
            // The screen counts as ready when the sign-in button is enabled or the status text
            // starts with "Unable".
            waitFor { login.button.isEnabled || login.status.text.startsWith("Unable") }
            show("PanelLoginActivity", login.window.decorView)
            if (System.getProperty("start.signIn") == "true") {
                login.username.setText("viewer")
                login.password.setText("secret1")
                login.button.performClick()
                // This only checks that the login activity started some activity. MainActivity is
                // then built directly, not from that intent.
                waitFor { shadowOf(login).nextStartedActivity != null }
                val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
                waitFor { main.liveTvScreen.filteredChannelsState.value.isNotEmpty() }
                show("MainActivity", main.window.decorView)
            }
        } finally {
            settings.keys.forEach(System::clearProperty)
            panel.close(); catalogs.close(); sportsAddons.stop(); sports.stop(); iptv.stop()
        }
    }

    /**
     * Unlike the package-level waitFor, this one gives up silently after 30 s. It also idles the
     * main looper once more at the end, so work posted last runs before the caller reads the
     * views.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun show(name: String, root: View) {
        println("== $name")
        texts(root).forEach { println(it) }
        // Bitmap.createBitmap rejects a zero width or height, so a window that was never laid out
        // still yields a 1×1 image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(window written to ${file.absolutePath})")
    }

    /**
     * Walks the tree depth-first in child order. An INVISIBLE or GONE view hides its whole
     * subtree, and blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
