/*
 * Runs the live-TV channel rules as plain JVM tests: building the fast-startup channel state and
 * its category tree, filtering by provider, folding channel variants together and merging copies
 * across sources, and picking the programmes on around a given time. The data is six channels from
 * sources a and b, with ids formed as source:number; three of them share the EPG id "one".
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.mutableStateOf
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.nowNextAt
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvSnapshot
import com.zenvaria.tv.data.repository.IptvSource
import com.zenvaria.tv.ui.screens.tv.TvUiState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LiveChannelRulesTest {
    /**
     * The stream URL is built from the id, so each channel's URL is unique.
     */
    private fun channel(id: String, name: String, group: String, epgId: String? = null) =
        IptvChannel(id, name, group, "http://stream/$id", epgId)

    /**
     * a:3 is in an Adult group and a:4 has no group, so it falls under Ungrouped.
     */
    private val channels = listOf(
        channel("a:1", "One HD", "News", "one"),
        channel("a:2", "One SD", "News", "one"),
        channel("a:3", "Night", "Adult"),
        channel("a:4", "Cars", ""),
        channel("b:1", "One", "News", "one"),
        channel("b:2", "Kids", "Kids"),
    )
    private val config = IptvConfig(listOf(IptvSource("a", "A", "", ""), IptvSource("b", "B", "", "")))

    @Test
    fun treeCountsShownGroupsAndVisibleNonAdultFavourites() {
        // Arguments are favourites (a:3, b:2 and an unknown id), recents (a:1, b:2), the hidden
        // group b:Kids and the order of the first groups.
        val state = buildFastStartupChannelState(channels, setOf("a:3", "b:2", "gone"), setOf("a:1", "b:2"), setOf("b:Kids"), listOf("b:News", "a:News"))
        val top = state.tree.top.associate { it.id to it.count }
        // b:Kids is hidden: not in "all", nor among the counted favourites/recents; a:3 is adult.
        assertEquals(mapOf("all" to 5, "fav" to 0, "recent" to 1), top)
        // Ordered groups come first, then the rest of a's groups; the hidden b:Kids goes to its
        // own section.
        assertEquals(listOf("grp:b:News", "grp:a:News", "grp:a:Adult", "grp:a:Ungrouped"), state.tree.global.categories.map { it.id })
        assertEquals(listOf("grp:b:Kids"), state.tree.hidden.categories.map { it.id })
        // A hidden group's channels can still be read by its id.
        assertEquals(listOf("b:2"), state.index.channelsFor("grp:b:Kids", emptyList(), emptyList()).map { it.id })
        // Filtering the tree for one provider recounts "all" from its shown groups.
        val provider = mutableStateOf("source:a")
        val tvState = mutableStateOf(TvUiState(IptvSnapshot(channels), config))
        val visible = runBlocking { loadVisibleChannels(state, provider, tvState) }
        val tree = runBlocking {
            loadCategoryTree(state, visible, setOf("a:3"), mutableStateOf(LinkedHashSet(listOf("a:1"))), setOf("b:Kids"), provider, buildCategoryIndex(visible, emptySet()), tvState)
        }
        // For source a, all is a:1 to a:4, which is 4; the only favourite, a:3, is adult, which
        // gives 0; the recent a:1 gives 1.
        assertEquals(listOf(4, 0, 1), tree.top.map { it.count })
    }

    @Test
    fun providerMatchesItsPlaylistOrEverything() {
        val all = channels.map { enrich(it, 0) }
        assertEquals(listOf("b:1", "b:2"), all.filter(providerMatcher("source:b", config)).map { it.id })
        // Both source:all and an id missing from the config match all six channels.
        assertEquals(6, all.count(providerMatcher("source:all", config)))
        assertEquals(6, all.count(providerMatcher("source:removed", config)))
    }

    @Test
    fun variantsCollapseAndLaterSourcesMerge() = runBlocking {
        // Each channel is enriched with a distinct value, from 1 to 6.
        val all = channels.mapIndexed { i, c -> enrich(c, i + 1) }
        val groups = buildChannelGroups(all)
        // The three channels with EPG id "one" form one group, in input order.
        assertEquals(listOf("a:1", "a:2", "b:1"), groups.getValue("one").map { it.id })
        // Folding keeps a:1 for group "one" and drops a:2 and b:1; channels without an EPG id
        // stay.
        assertEquals(listOf("a:1", "a:3", "a:4", "b:2"), collapseSourceChannels(all, groups).map { it.id })
        // b:1 is the copy of a:1 from the later source.
        assertEquals(setOf("b:1"), mergedSourceCopyIds(all, emptySet()))
        // With a's group left out, b's copy is the primary one.
        assertEquals(emptySet<String>(), mergedSourceCopyIds(all, setOf("a:News")))
        assertEquals(true, enrich(channel("c:1", "XXX Late", "Movies"), 1).isAdult)
        // The fast-startup enrich does not mark a name as adult, which the full enrich does.
        assertEquals(false, enrichForFastStartup(channel("c:1", "XXX Late", "Movies"), 1).isAdult)
    }

    @Test
    fun guideWindowPicksTheProgrammeOnAtTheClock() {
        // Four programmes of 100 each: P0 at 0 to 100, up to P3 at 300 to 400.
        val programs = (0 until 4).map { IptvProgram("P$it", it * 100L, (it + 1) * 100L) }
        // At 150 P1 is on, P2 follows and P3 comes after.
        val at = nowNextAt(programs, 150)
        assertEquals(listOf("P1", "P2", "P3"), listOf(at.now, at.next, at.later).map { it!!.title })
        // Only P2 and P3 remain; at 50 nothing is on yet, and P2 is next.
        val gap = nowNextAt(programs.drop(2), 50)
        assertNull(gap.now)
        assertEquals("P2", gap.next!!.title)
    }
}
