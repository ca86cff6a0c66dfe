/*
 * Tests PanelHooks against the app's own Hilt singletons. It covers add-on and home-server
 * provisioning from a panel payload, the replay of that provisioning when a profile becomes
 * active, the playlist naming and hiding hooks, and PanelPrivacy's masking of fields. The
 * repositories come from the generated component, so the tests read state where the app reads it.
 */
package com.zenvaria.tv

import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import androidx.compose.ui.text.input.VisualTransformation
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.repository.HomeServer
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.catalogs.CatalogStandIns
import stubs.catalogs.homeServerAccounts

/** Provisioning of add-ons and home servers, the playlist hooks and PanelPrivacy. */
@RunWith(RobolectricTestRunner::class)
class PanelHooksTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Casts to the Dagger-generated singleton component to reach the providers directly.
     */
    private val component = (app as Hilt_ZenvariaApplication).generatedComponent()
        as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
    private val streams = component.streamRepositoryProvider.get()
    private val homes = component.homeServerRepositoryProvider.get()

    private fun awaitServer(): HomeServer {
        // Polls up to 100 times, 100 ms apart (about 10 s), and returns the first connected
        // server.
        repeat(100) { homes.servers.value.firstOrNull()?.let { return it }; Thread.sleep(100) }
        throw AssertionError("no home server connected")
    }

    @Test
    fun provisioningSavesAppliesAndReplaysOnProfileActivation() = CatalogStandIns().use { standIns ->
        val (user, pass) = homeServerAccounts.entries.first()
        // Four entries: one with a wrong password, one that is not an object, one without a url,
        // and a valid one with no name.
        val servers = JSONArray()
            .put(JSONObject().put("url", standIns.homeServerUrl).put("username", user).put("password", "wrong").put("name", "Den"))
            .put("not an object")
            .put(JSONObject().put("name", "No url"))
            .put(JSONObject().put("url", standIns.homeServerUrl).put("username", user).put("password", pass))
        val nested = JSONObject().put("addons", JSONArray().put(JSONObject().put("id", "nested"))).put("home_servers", servers)
        // The nested payload travels as a JSON string under account_sync_payload.
        val payload = JSONObject()
            .put("addons", JSONArray().put(JSONObject().put("id", "a1").put("name", "One").put("url", "http://a/manifest.json")))
            .put("account_sync_payload", nested.toString())

        PanelHooks.applyPanelAddons(app, payload)

        // Top-level add-ons win over the nested ones; the home servers come from the nested payload.
        val addons = listOf(Addon("a1", "One", "http://a/manifest.json"))
        assertEquals(addons, streams.sharedAddons.value)
        val prefs = app.getSharedPreferences("arvio_panel_session", 0)
        // The raw server array is stored as given, invalid entries included.
        assertEquals(servers.toString(), prefs.getString("panel_home_servers_json", null))
        // On the "default" profile the servers wait.
        assertTrue(homes.servers.value.isEmpty())

        // Clearing the add-ons first shows that activating p1 restores them from what was saved.
        runBlocking { streams.replaceSharedAddonsFromCloud(emptyList()) }
        component.profileManagerProvider.get().setActiveProfile("p1")

        assertEquals(addons, streams.sharedAddons.value)
        // The refused entry and the skipped ones do not stop the last one.
        val server = awaitServer()
        // The unnamed valid entry connects under the name "Home Server".
        assertEquals(listOf("Home Server", user, pass), listOf(server.name, server.username, server.password))
    }

    @Test
    fun playlistHooksAndPrivacy() {
        // A new process: no panel name yet.
        PanelHooks::class.java.getDeclaredField("primaryDisplayName").apply { isAccessible = true }.set(null, null)
        fun entry(id: String) = IptvPlaylistEntry(id, "Stored $id", "http://m3u", "http://epg", true, emptyList(), true, true, true, false, false)
        val own = entry("mine")
        // With no panel name set, the ids "panel_a", "list_2" and "default" count as panel
        // playlists and "mine" does not.
        assertEquals(listOf(false, true, true, true), listOf(own, entry("panel_a"), entry("list_2"), entry("default")).map(PanelHooks::isPanelPlaylist))
        assertEquals("Stored list_1", PanelHooks.getPlaylistDisplayName(entry("list_1")))
        // The sensitive value stays visible for the user's own playlist and is blanked for a panel
        // playlist.
        assertEquals(listOf("secret", ""), listOf(own, entry("list_1")).map { PanelHooks.hideSensitiveForPanel(it, "secret") })

        PanelHooks.setPrimaryDisplayName("")
        // An empty name does not make the session panel-managed.
        assertFalse(PanelHooks.isPanelManagedSession())
        PanelHooks.setPrimaryDisplayName("Panel TV")
        // Once a name is set, only list_1 takes it and list_2 keeps its stored name. The user's
        // own playlist now counts as a panel playlist too.
        assertEquals(listOf("Panel TV", "Stored list_2"), listOf(entry("list_1"), entry("list_2")).map(PanelHooks::getPlaylistDisplayName))
        assertTrue(PanelHooks.isPanelPlaylist(own))
        assertFalse(PanelHooks.isPanelPlaylist(null))

        val address = EditText(app).also { PanelPrivacy.protect(it, "Server URL") }
        val name = EditText(app).also { PanelPrivacy.protect(it, "Username") }
        // A "Server URL" field is masked and cannot be long-clicked, while a "Username" field is
        // left plain.
        assertTrue(address.transformationMethod is PasswordTransformationMethod && !address.isLongClickable)
        assertFalse(name.transformationMethod is PasswordTransformationMethod)
        val base = VisualTransformation { it }
        // Under an "EPG link" label each character becomes a bullet. Under "Username" the same
        // base transformation instance comes back.
        assertEquals("\u2022\u2022\u2022", PanelPrivacy.transform("EPG link", base).filter("abc"))
        assertSame(base, PanelPrivacy.transform("Username", base))
    }
}
