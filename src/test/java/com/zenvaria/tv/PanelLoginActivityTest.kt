/*
 * Drives PanelLoginActivity under Robolectric against a local sign-in server and an IPTV provider
 * server that are started fresh for each test. It covers form checks, a saved session signing in
 * by itself, the add-playlist mode, a sign-in held back until a profile exists, the phone QR form,
 * and input kept across rotation. Results are read from the Hilt singleton component's
 * repositories and from a preferences file whose name and keys come from hidden, so the test reads
 * exactly what the activity wrote. Sign-in does not finish inside the click, so most checks first
 * wait with waitFor until the button is enabled again or the activity is finishing.
 */
package com.zenvaria.tv

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubs.iptv.IptvProviderStub
import stubs.panel.PanelSignInStub
import textcipher.runtime.crypto.keys.decode.support.StringDecryptor

/** The sign-in jobs through PanelLoginActivity, against the sign-in and IPTV provider stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PanelLoginActivityTest {
    private lateinit var provider: IptvProviderStub
    private lateinit var panel: PanelSignInStub
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Cast to the generated SingletonCImpl so that provider fields such as iptvRepositoryProvider
     * can be reached directly, as the app's own graph holds them.
     */
    private val component get() = (app as Hilt_ZenvariaApplication).generatedComponent()
        as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
    /**
     * Names the activity uses are kept encoded; this recovers each one at run time with one fixed
     * key. Only the replay keys in the profile test use a different key.
     */
    private fun hidden(token: String) = StringDecryptor.decrypt(token, "ScKit-e83193be44b8c796")
    /**
     * A getter, so each access fetches the file again through the application; mode 0 is the
     * private mode.
     */
    private val panelPrefs get() = app.getSharedPreferences(hidden("ScKit-2b79dde0108e649668434e2ebcd0d6a444bb524feb83d645c6993c610e859c8e"), 0)
    /**
     * Joins the server URL, username and password into the single m3u field of a stored source
     * (see the first test).
     */
    private val separator get() = hidden("ScKit-e461605ed019c2f4d437625e1d9060ef")

    @Before
    fun startStandIns() {
        // Started first because its URL becomes the address of service Alpha below.
        provider = IptvProviderStub.start()
        // Add-on list returned with the viewer account; the first test expects it to reach the
        // stream repository's sharedAddons.
        val payload = """{"addons":[{"id":"shared.one","name":"Shared One"}]}"""
        // Two services in a fixed order, Alpha served by the provider and Beta at a loopback port
        // with no server from this test; both accounts belong to Alpha, and only viewer carries
        // the add-on payload.
        panel = PanelSignInStub(
            linkedMapOf("Alpha" to provider.url(), "Beta" to "http://127.0.0.1:9"),
            listOf(PanelSignInStub.Account("Alpha", "viewer", "secret1", payload), PanelSignInStub.Account("Alpha", "family", "secret2")),
        )
        System.setProperty("zenvaria.panel.url", panel.url)
    }

    @After
    fun stopStandIns() {
        // Clears both properties, closes the servers and resets the static pendingPlaylists, so
        // that no test sees another's state.
        System.clearProperty("zenvaria.panel.url")
        System.clearProperty("zenvaria.qr.address")
        panel.close()
        provider.stop()
        PanelLoginActivity.pendingPlaylists = null
    }


    /**
     * setup() runs the activity through create, start and resume before the controller is
     * returned.
     */
    private fun launch(intent: Intent = Intent(app, PanelLoginActivity::class.java)): ActivityController<PanelLoginActivity> =
        Robolectric.buildActivity(PanelLoginActivity::class.java, intent).setup()

    /**
     * An enabled button is taken to mean the service list has loaded; the portal checks that
     * follow rely on it.
     */
    private fun loaded(intent: Intent = Intent(app, PanelLoginActivity::class.java)): PanelLoginActivity =
        launch(intent).get().also { activity -> waitFor { activity.button.isEnabled } }

    /**
     * Fills both fields before the click, because the form is only checked when the button is
     * pressed.
     */
    private fun PanelLoginActivity.signIn(user: String, pass: String) {
        username.setText(user)
        password.setText(pass)
        button.performClick()
    }

    /**
     * Reads the class of the next started intent from the activity's shadow, or null if nothing
     * was started; each call takes that intent off the queue.
     */
    private fun PanelLoginActivity.startedActivity() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun signInChecksTheFormThenSavesTheSessionAndConfigAndOpensMain() {
        val activity = loaded()
        assertEquals(listOf("Alpha", "Beta"), activity.portals.map { it.name })
        assertEquals("Choose a service to continue", activity.status.text.toString())

        // An empty password is rejected before any request is sent, so the status can be read
        // straight away without waiting.
        activity.signIn("viewer", "")
        assertEquals("Username and password are required", activity.status.text.toString())
        // A wrong password reaches the server; the status is set only once the reply comes back
        // and the button is enabled again.
        activity.signIn("viewer", "wrong")
        waitFor { activity.button.isEnabled }
        assertEquals("Invalid username or password.", activity.status.text.toString())
        activity.signIn("viewer", "secret1")
        waitFor { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, activity.startedActivity())
        // The session flag is stored under a hidden key in the activity's preferences.
        assertTrue(panelPrefs.getBoolean(hidden("ScKit-8c468d3e0917a27e81a3ce73cf177083"), false))
        val repository = component.iptvRepositoryProvider.get()
        // Example: provider URL, "viewer" and "secret1" joined by the separator must equal the m3u
        // of the source with id list_1.
        val account = listOf(provider.url(), "viewer", "secret1").joinToString(separator)
        assertEquals(account, repository.config().sources.single { it.id == "list_1" }.m3u)
        // A positive count shows the provider's playlist was actually fetched, not only stored.
        assertTrue(repository.pagedChannelCount(null) > 0)
        assertEquals(listOf("shared.one"), component.streamRepositoryProvider.get().sharedAddons.value.map { it.id })
    }

    @Test
    fun aStoredSessionSignsInByItselfAndShowsTheFormWhenRefused() {
        // Writes the session flag, username, password and service name the way a successful
        // sign-in would leave them.
        fun storeSession(pass: String) = panelPrefs.edit()
            .putBoolean(hidden("ScKit-8c468d3e0917a27e81a3ce73cf177083"), true)
            .putString(hidden("ScKit-25d27df2ee21441fbf8facbf03b87afa"), "viewer")
            .putString(hidden("ScAjt-7d658760006207343ey8eue5a8s5wp28"), pass)
            .putString(hidden("ScKit-4ddcc7a37fc32869fbd45203c8b63d39"), "Alpha").commit()

        storeSession("secret1")
        val signedIn = launch().get()
        // While the stored session signs in, the root view stays invisible so that the form does
        // not flash on screen.
        assertEquals(View.INVISIBLE, signedIn.rootView.visibility)
        waitFor { signedIn.isFinishing }
        assertEquals(MainActivity::class.java.name, signedIn.startedActivity())
        // A sign-in from the stored session opens Main but adds no playlist source.
        assertTrue(component.iptvRepositoryProvider.get().config().sources.isEmpty())

        // The stored password no longer matches the server, so the form is shown again, auto login
        // is turned off and the server's message is displayed.
        storeSession("changed")
        val refused = launch().get()
        waitFor { refused.rootView.visibility == View.VISIBLE && refused.button.isEnabled }
        assertFalse(refused.autoLogin)
        assertEquals("Invalid username or password.", refused.status.text.toString())
    }

    @Test
    fun addingAPlaylistFromSettingsSavesItAfterThePendingOnes() {
        val existing = IptvPlaylistEntry("list_1", "Main", "m3u", "epg", true, listOf("epg"), true, true, true, true, true)
        // Index -1 together with the current list makes the editor open in add mode rather than
        // edit an entry.
        PanelHooks.setCurrentPlaylists(listOf(existing))
        PanelHooks.setPlaylistEditorIndex(-1)
        PanelHooks.handlePlaylistEditorOpen()
        // Read from the application's shadow, since the start comes from outside any activity.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(PanelLoginActivity::class.java.name, opened.component?.className)
        assertTrue(opened.getBooleanExtra("add_mode", false))
        // The existing entries wait in the static field until the new one is saved behind them.
        assertEquals(listOf(existing), PanelLoginActivity.pendingPlaylists)

        // The activity reads its extra under a hidden name: the intent carries it under that name too.
        opened.putExtra(hidden("ScKit-c5118aefdd5125314a0893fe89e642e3"), true)
        val activity = loaded(opened)
        activity.signIn("family", "secret2")
        waitFor { activity.isFinishing }
        // In add mode the activity finishes without starting Main and empties pendingPlaylists.
        assertNull(activity.startedActivity())
        assertNull(PanelLoginActivity.pendingPlaylists)
        val sources = component.iptvRepositoryProvider.get().config().sources
        // The existing entry keeps first place, and the new source is named after the chosen
        // service.
        assertEquals(listOf("list_1", "Alpha"), listOf(sources[0].id, sources[1].name))
        assertTrue(sources[1].id.startsWith(hidden("ScKit-198978cd479d1935b1c624077470db8a")))
        // Adding a playlist does not store a login session.
        assertFalse(panelPrefs.getBoolean(hidden("ScKit-8c468d3e0917a27e81a3ce73cf177083"), false))
    }

    @Test
    fun aSignInOnTheFixedProfileWaitsForAProfileAndIsThenReplayed() {
        val profiles = component.profileManagerProvider.get()
        // Selects a fixed profile by a hidden name; a sign-in made there must not save a playlist
        // yet.
        profiles.setActiveProfile(hidden("ScKit-93560d2794702ffeaf0a4a9d1a85d784"))
        val activity = loaded()
        activity.signIn("viewer", "secret1")
        waitFor { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, activity.startedActivity())
        // A different hidden flag records that a sign-in is waiting for a profile.
        assertTrue(panelPrefs.getBoolean(hidden("ScKit-a0be75b39f4dc14ba0bdc7cb3bab0ea740a2a122b5566f6dd4369a6f102c3597"), false))
        val repository = component.iptvRepositoryProvider.get()
        assertTrue(repository.config().sources.isEmpty())

        // onProfileActivated reads the pending entry from a file under another hidden name: it is put there.
        fun pending(token: String) = StringDecryptor.decrypt(token, "ScKit-53d2bc9e43d5f635")
        val replayPrefs = app.getSharedPreferences(pending("ScKit-74cc2819c67bce2e465ad1fdb950cf0b136f1e7ad89e36caa232609600fba086"), 0)
        replayPrefs.edit().putBoolean(pending("ScKit-a18aa5bf147caf39f2c3dbb31af934bb68aa73fa4bec6f17479d43ecdfdf7694"), true)
            .putString(pending("ScKit-6a22e946a2bfe63478c0c5bee1cf1ddc"), provider.url())
            .putString(pending("ScKit-cdcde964310b3453aa348fea42e3114068aa73fa4bec6f17479d43ecdfdf7694"), "viewer")
            .putString(pending("ScKdl-f2ugh5z158459b72555f79ob2f89oq7511du35eh0fej6t83754p55gzgpoi0897"), "secret1").commit()
        // Activating a real profile triggers the replay of the waiting entry.
        profiles.setActiveProfile("family")
        // The username key is removed once the replay is done, so its absence ends the wait.
        waitFor { !replayPrefs.contains(pending("ScKit-cdcde964310b3453aa348fea42e3114068aa73fa4bec6f17479d43ecdfdf7694")) }
        val account = listOf(provider.url(), "viewer", "secret1").joinToString(pending("ScIqv-182y6e188s999ob0c4y482a3mw87k8c1"))
        // Example: URL, "viewer" and "secret1" joined by the replay file's own separator must be
        // the m3u of the only source.
        assertEquals(account, repository.config().sources.single().m3u)
        assertFalse(PanelLoginActivity.pendingSaving)
    }

    @Test
    fun thePhoneQrCodeServesAOneTimeFormWhosePostSignsIn() {
        // A loopback address makes the URL in the QR code reachable from inside the test.
        System.setProperty("zenvaria.qr.address", "127.0.0.1")
        val activity = loaded()
        LocalQrLogin.open(activity)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // single fails if no image, or more than one, has a description starting with "QR code".
        val qr = views(dialog.window!!.decorView).filterIsInstance<ImageView>().single { it.contentDescription?.startsWith("QR code") == true }
        val bitmap = (qr.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // ZXing reads the bitmap's pixels back into the URL the code holds.
        val url = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        // A GET returns the HTML form, with each service as an option whose value is its position;
        // Beta is position 1.
        assertTrue(URL(url).readText().contains("<option value=\"1\">Beta</option>"))

        val post = URL(url).openConnection() as HttpURLConnection
        post.doOutput = true
        // A form-encoded POST choosing service 0, Alpha, with the viewer account; the server
        // replies "ok" before the activity finishes.
        post.outputStream.use { it.write("service=0&username=viewer&password=secret1".toByteArray()) }
        assertEquals("ok", post.inputStream.bufferedReader().readText())
        waitFor { activity.isFinishing }
        // A sign-in from the phone also dismisses the QR dialog.
        assertFalse(dialog.isShowing)
        assertEquals(MainActivity::class.java.name, activity.startedActivity())
    }

    /**
     * Flattens the view tree depth first, with each parent placed before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    @Test
    fun aRotationRebuildsTheFormAndKeepsWhatWasTyped() {
        val controller = launch()
        val activity = controller.get()
        waitFor { activity.button.isEnabled }
        // Kept so that after rotation it can be shown the field is a new view.
        val oldUsername = activity.username
        activity.spinner.setSelection(1)
        activity.username.setText("viewer")
        activity.password.setText("secret1")
        // Ticking the box reveals the password, which shows later as a null transformationMethod.
        activity.showPasswordBox.performClick()
        activity.password.setSelection(3)

        RuntimeEnvironment.setQualifiers("+land")
        // The same activity object is checked afterwards, so it rebuilds its own views: new
        // widgets must carry over the text, spinner position, checkbox, cursor position and
        // enabled button.
        controller.configurationChange(Configuration(app.resources.configuration))
        assertNotSame(oldUsername, activity.username)
        assertEquals("viewer", activity.username.text.toString())
        assertEquals("secret1", activity.password.text.toString())
        assertEquals(1, activity.spinner.selectedItemPosition)
        assertTrue(activity.showPasswordBox.isChecked)
        assertNull(activity.password.transformationMethod)
        assertEquals(3, activity.password.selectionStart)
        assertTrue(activity.button.isEnabled)
    }

    @Test
    fun aRotationWithNothingFocusedAndNoCheckboxFocusesNothing() {
        val controller = launch()
        val activity = controller.get()
        waitFor { activity.button.isEnabled }
        // Nothing is focused and the checkbox reference is dropped before rotation; the rebuild
        // must assign a new box and must not give it focus.
        activity.currentFocus?.clearFocus()
        activity.showPasswordBox = null

        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange(Configuration(app.resources.configuration))
        assertFalse(activity.showPasswordBox.isFocused)
    }
}
