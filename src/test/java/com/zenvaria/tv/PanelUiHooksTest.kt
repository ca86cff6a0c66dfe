/*
 * Checks three UI hooks on their own: how PanelSourceOrder reorders mixed source items,
 * PanelBranding's app name and wordmark drawing, and the transition TransitionSelector hands out
 * for each code.
 */
package com.zenvaria.tv

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import com.zenvaria.tv.data.model.StreamIntegrationConfig
import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.StreamProviderItem
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.ui.components.SourceAddonTab
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Source order, branding and the navigation transitions. */
@RunWith(RobolectricTestRunner::class)
class PanelUiHooksTest {
    @Test
    fun providersFirstPutsIptvFirstAndKeepsEachGroupsOrder() {
        // Nine mixed items. The IPTV ones are 1, 4, 6, 7 and 8, found by type, tab name or source
        // ids; item 2 has an empty iptvSourceId and does not count as IPTV.
        val items = listOf<Any>(
            SourceAddonTab("movies"), StreamProviderItem(StreamIntegrationType.IPTV_VOD), StreamSource(iptvSourceId = "", addonId = "web"),
            StreamIntegrationConfig(StreamIntegrationType.ADDON), SourceAddonTab("iptv-live"), "other",
            StreamSource(addonId = "iptv-vod"), StreamIntegrationConfig(StreamIntegrationType.IPTV_VOD), StreamSource(iptvSourceId = "s1"),
        )
        val ordered = PanelSourceOrder.providersFirst(items)
        // Indices are found by identity so that equal values cannot be confused; the IPTV items
        // come first in their own order, then 0, 2, 3 and 5 in theirs.
        assertEquals(listOf(1, 4, 6, 7, 8, 0, 2, 3, 5), ordered.map { item -> items.indexOfFirst { it === item } })
    }

    @Test
    fun brandingShowsTheWordmarkAndTheAppName() {
        assertEquals("Zenvaria TV", PanelBranding.appName())
        val passed = object : Painter() {}
        val wordmark = painterResource(com.arvionyr.tv.R.drawable.ic_arvio_wordmark, null, 0)
        val filter = ColorFilter()
        // profileTitle draws the wordmark with the alpha 0.5 and the filter it was given, which
        // the test reads back from the wordmark painter.
        PanelBranding.profileTitle(passed, "title", Modifier, null, null, 0.5f, filter, null, 0, 0)
        assertEquals(0.5f to filter, wordmark.alpha to wordmark.colorFilter)
        // The painter passed in is not drawn.
        assertEquals(1f, passed.alpha)
    }

    @Test
    fun transitionSelectorHandsOutThreeTransitions() {
        val scope = AnimatedContentTransitionScope(1920)
        // Codes 0, 1 and 2 give an entry from the right, a fade-out and an entry from the left, on
        // a scope 1920 wide.
        val (enter, exit, popEnter) = (0..2).map { TransitionSelector(it.toByte()).invoke(scope) }
        assertEquals(1920, (enter as EnterTransition).initialOffsetX)
        assertEquals(0f, (exit as ExitTransition).targetAlpha)
        assertEquals(-1920, (popEnter as EnterTransition).initialOffsetX)
        // A code outside 0 to 2, here 9, gives the entry from the left.
        assertEquals(-1920, (TransitionSelector(9).invoke(scope) as EnterTransition).initialOffsetX)
    }
}
