/*
 * Exercises PanelMusic against the app's MusicRepository and its preferences: importing the music
 * add-ons named in a login body, switching sections and the whole feature on or off from a config,
 * and limiting background config fetches in time. Every file name, key, field and thread name
 * comes from hidden, either with the default key or with one passed per call, so the test
 * addresses the storage PanelMusic uses. Some PanelMusic state is static, so the fetch test first
 * waits out fetches that other code started.
 */
package com.zenvaria.tv

import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import protection.strings.runtime.internal.cipher.decoder.Strings

/** PanelMusic from acceptLogin and its cache; every name it uses is hidden, so the test takes them from the same calls. */
@RunWith(RobolectricTestRunner::class)
class PanelMusicTest {
    private val app = RuntimeEnvironment.getApplication()
    private val music = ((app as Hilt_ZenvariaApplication).generatedComponent()
        as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl).musicRepositoryProvider.get()
    /**
     * The preferences file that holds the owned-add-on map and the cached config.
     */
    private val prefs = app.getSharedPreferences(hidden("ScKit-1c27da296bd6684b1599df3265d9025a223c7435893f62d1a5e10877fbe6debe"), 0)
    private val configField = hidden("ScKit-1a2dc1edc74719921df08d2a0741aa8c")
    private val visible = hidden("ScKit-e66398d1a5d09ff8c533217a5ec28ba0")
    /**
     * Config keys for each section, paired by position with the section names below.
     */
    private val sectionKeys = listOf("ScKit-ad6e12302acae7d11561bf1c648f7275", "ScKit-9098b51afa1d916387cdc512364784cc",
        "ScKit-6ea115256d8f0ddc014cea506631b5e8", "ScKit-da8bdd284d4b833054e71ef7e23bd841eaf07332006be120cb5cae12ce723315").map { hidden(it) }
    /**
     * The first section name comes from the same token as configField, so the two strings are
     * equal.
     */
    private val sections = listOf("ScKit-1a2dc1edc74719921df08d2a0741aa8c", "ScKit-1e6130a0d178caeac198024b65f25b35",
        "ScKit-a75ed386419ddc32aecbf6170de4ac3b", "ScKit-32503133c02dd488d2518dbf18d76b7f").map { hidden(it) }

    private fun hidden(token: String, key: String = "ScKit-fa79689be5535f4e") = Strings.decrypt(token, key)
    private fun sectionBits() = sections.map { PanelMusic.isSectionEnabled(it) }

    /**
     * PanelMusic fetches on a thread with a hidden name; this polls every 20 ms until no such
     * thread is alive, with no time limit.
     */
    private fun awaitFetches() {
        val name = hidden("ScKit-100f7d5a702ede3c7cb7cd2dde892a34509597150c17cb101f852b14c57d3e66")
        while (Thread.getAllStackTraces().keys.any { it.name == name && it.isAlive }) Thread.sleep(20)
    }

    @Test
    fun loginConfigImportsTheMusicAddonsOfTheProfile() {
        val prefix = hidden("ScKit-664290436c18853dacbc55f3b30ce18e", "ScKit-873b87b2290d8f9b")
        // The owned-add-on key is a hidden prefix with "default" appended.
        val ownedKey = hidden("ScKit-ea966743321b168ab138285fc158657a911b06b049f42daa41b792c45145ce52", "ScKit-873b87b2290d8f9b") + "default"
        val old = runBlocking { music.addAddon(prefix + "old") }
        // Recording the old add-on as owned makes the import treat it as its own, so it removes
        // it.
        prefs.edit().putString(ownedKey, JSONObject().put(prefix + "old", old.id).toString()).commit()
        val (a, b) = prefix + "a" to prefix + "b"
        // a, a padded with spaces, an ftp URL, then b; the result [a, b] shows the padded repeat
        // and the non-http entry are dropped.
        val config = JSONObject().put(hidden("ScKit-f386da6bb4a9e73965bb1aecf977c513"), JSONArray().put(a).put(" $a ").put("ftp://x").put(b))

        PanelMusic.acceptLogin(app, JSONObject().put(configField, config))
        // The import posts work to the main looper, so the looper is run before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        // The old add-on goes, the listed ones come once each, and the import remembers which it owns.
        assertEquals(listOf(a, b), music.addons.value.map { it.url })
        val owned = JSONObject(prefs.getString(ownedKey, null)!!)
        assertEquals(music.addons.value.map { it.id }, listOf(owned.getString(a), owned.getString(b)))
        // Two entries: the old add-on has left the owned map as well.
        assertEquals(2, owned.length())
    }

    @Test
    fun sectionBitsFollowTheCachedConfig() {
        // The config may come inside a string field of the login body.
        val config = JSONObject().put(visible, false).put(sectionKeys[2], false)
        val nested = hidden("ScKit-1e9713ecfcec8c4f9d22baccff4efec6c2d2eb80896d4ad6005dd3b954c40a53")
        // The config arrives as a JSON string inside a field of the login body, and is parsed from
        // there.
        PanelMusic.acceptLogin(app, JSONObject().put(nested, JSONObject().put(configField, config).toString()))
        assertEquals(listOf(false, false, false, true), sectionBits())
        assertFalse(PanelMusic.isEnabled())
        // A section name the config does not know counts as enabled.
        assertTrue(PanelMusic.isSectionEnabled("other"))

        val cache = hidden("ScKit-8f52a151ff0ff5f586395de20dcfb544dc81204be29b37035df192af15a0920b")
        prefs.edit().putString(cache, JSONObject().put(visible, false).put(sectionKeys[1], true).toString()).commit()
        PanelMusic.applyCachedVisibility(app)
        // The cached config replaces the earlier one instead of merging with it: section 2 is
        // enabled again.
        assertEquals(listOf(false, true, true, true), sectionBits())
        assertTrue(PanelMusic.isEnabled())
    }

    @Test
    fun fetchesAtMostOncePer30Seconds() {
        // The config URL is a hidden string, so every fetch fails and is logged.
        val failures = { ShadowLog.getLogsForTag(hidden("ScKit-c819e13d1bb92a46b6f868eb73990537", "ScKit-fdce9821b93367a3")).size }
        // Lets fetches started earlier finish before the log is reset, so that they are not
        // counted.
        awaitFetches()
        ShadowLog.reset()
        PanelMusic.acceptLogin(app, JSONObject())
        awaitFetches()
        PanelMusic.refresh(app)
        awaitFetches()
        // The refresh right after login is skipped, so only one failure is logged.
        assertEquals(1, failures())
        // Exactly 30 seconds later a refresh is allowed to fetch again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        PanelMusic.refresh(app)
        awaitFetches()
        assertEquals(2, failures())
    }
}
