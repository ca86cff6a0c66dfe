/*
 * Checks how the screen builds its channel list, category counts, search and guide from two
 * accounts served by IptvProviderStub, both on the activity's own screen and on extra screens made
 * with largePlaylistChannels = 1 to take the paged store. signIn stores the sources list_1 and
 * list_2 and one favourite before building MainActivity, then waits for both the filtered list and
 * the now/next guide, so every test starts with data loaded. Extra paged screens are started and
 * stopped by the test itself. tearDown stops the stub and clears the URL property.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.view.ViewGroup
import android.widget.TextView
import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.waitFor
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvSource
import com.zenvaria.tv.data.repository.shiftGuide
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.iptv.IptvProviderStub
import textcipher.runtime.crypto.keys.decode.support.StringDecryptor

/** The channel jobs as MainActivity joins them, against the IPTV provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveTvScreenTest {
    private lateinit var provider: IptvProviderStub
    private lateinit var activity: MainActivity
    private val screen get() = activity.liveTvScreen

    @Before
    fun signIn() {
        provider = IptvProviderStub.start()
        System.setProperty("zenvaria.iptv.url", provider.url())
        val component = (RuntimeEnvironment.getApplication() as Hilt_ZenvariaApplication).generatedComponent()
            as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
        val repository = component.iptvRepositoryProvider.get()
        // The decrypted separator joins host, user and password into the source string the
        // repository parses.
        val separator = StringDecryptor.decrypt("ScKit-e461605ed019c2f4d437625e1d9060ef", "ScKit-e83193be44b8c796")
        fun account(user: String, pass: String) = listOf("http://provider.invalid", user, pass).joinToString(separator)
        repository.storeConfig(IptvConfig(listOf(
            IptvSource("list_1", "Main", account("viewer", "secret1"), account("viewer", "secret1")),
            IptvSource("list_2", "Family", account("family", "secret2"), account("family", "secret2")),
        )))
        // Stored before the activity starts, so the startup counts already include this favourite.
        repository.toggleFavoriteChannel("list_1:301")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The list and the guide fill separately; both must be present before a test runs.
        waitFor { screen.filteredChannelsState.value.isNotEmpty() && screen.effectiveGuideNowNext.isNotEmpty() }
    }

    @After
    fun tearDown() {
        provider.stop()
        System.clearProperty("zenvaria.iptv.url")
    }


    /**
     * Maps every category id in the top, global and hidden parts of the tree to its count, so one
     * lookup covers any category.
     */
    private fun counts() = screen.visibleEnrichedState.value.tree.let { t -> (t.top + t.global.categories + t.hidden.categories).associate { it.id to it.count } }

    @Test
    fun startupStateCountsCategoriesAndListsMergedChannels() {
        // 9 channels of viewer + 8 of family (no adult group), one favourite.
        assertEquals(17, screen.allEnrichedState.value.all.size)
        val counts = counts()
        // All 17, one favourite and no recents, since nothing has been played yet.
        assertEquals(listOf(17, 1, 0), listOf(counts["all"], counts["fav"], counts["recent"]))
        assertEquals(3, counts["grp:list_1:News"])
        // Channels without a group fall into Ungrouped, counted per source.
        assertEquals(1, counts["grp:list_2:Ungrouped"])
        // "all" from memory: family's copies merge into viewer's, News One SD collapses into HD.
        val names = screen.filteredChannelsState.value.map { it.id }
        // Of the 17, only 9 rows remain once copies merge and variants collapse.
        assertEquals(9, names.size)
        // list_1:102, the SD variant, is hidden, while list_2:601, a family channel, is still
        // listed.
        assertTrue("list_1:102" !in names && "list_2:601" in names)
        // The variant group keeps both entries, HD first, even though only the first is listed.
        assertEquals(listOf("list_1:101", "list_1:102"), screen.variantGroups.value["news.one"]!!.map { it.id })
        // The activity's first content child is a TextView whose text carries the all label with
        // its count.
        waitFor { (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text.contains("all (17)") }
    }

    @Test
    fun providerFilterAndCategoryFromMemory() {
        screen.selectedProviderId.value = "source:list_2"
        // The list and its count update separately, so each is awaited.
        waitFor { screen.visibleEnrichedState.value.all.size == 8 }
        waitFor { counts()["all"] == 8 }
        // The stored favourite belongs to list_1, so under the list_2 filter the favourite count
        // is 0.
        assertEquals(0, counts()["fav"])
        assertTrue(counts().keys.none { it.startsWith("grp:list_1") })
        screen.selectedCategoryId.value = "grp:list_2:Sports"
        waitFor { screen.filteredChannelsState.value.map { it.id } == listOf("list_2:201", "list_2:202") }
    }

    @Test
    fun categoryFromThePagedStore() {
        // A threshold of 1 channel sends this screen to the paged store instead of memory.
        val paged = LiveTvScreen(activity, activity.viewModel, largePlaylistChannels = 1)
        paged.start()
        // The store's first three: News One SD collapses into HD.
        paged.pagedLoadedLimit.intValue = 3
        waitFor { paged.filteredChannelsState.value.size == 2 }
        assertEquals(listOf("list_1:101", "list_1:103"), paged.filteredChannelsState.value.map { it.id })
        paged.selectedCategoryId.value = "fav"
        waitFor { paged.filteredChannelsState.value.map { it.id } == listOf("list_1:301") }
        // The paged screen still reports the store's full total and how many copies were merged.
        assertEquals(17, paged.lastKnownPagedTotal.intValue)
        assertEquals(7, paged.pagedMergedCopies.intValue)
        paged.stop()
    }

    @Test
    fun oneProvidersAllFromThePagedStoreListsWhatMemoryLists() {
        screen.selectedProviderId.value = "source:list_2"
        waitFor { screen.filteredChannelsState.value.all { it.id.startsWith("list_2:") } }
        val paged = LiveTvScreen(activity, activity.viewModel, largePlaylistChannels = 1)
        paged.selectedProviderId.value = "source:list_2"
        paged.start()
        // The paged screen, filtered to list_2, must list the same ids in the same order as the
        // memory screen.
        waitFor { paged.filteredChannelsState.value.map { it.id } == screen.filteredChannelsState.value.map { it.id } }
        paged.stop()
    }

    @Test
    fun favouriteRowsLeaveOutWhatTheirCountLeavesOut() {
        // list_1:501 becomes a second stored favourite, yet the fav row and its count both stay at
        // list_1:301 alone: whatever keeps 501 out of the count keeps it out of the rows too.
        activity.viewModel.toggleFavorite("list_1:501")
        waitFor { screen.tvState.value.snapshot.favoriteChannels.size == 2 }
        screen.selectedCategoryId.value = "fav"
        waitFor { screen.filteredChannelsState.value.map { it.id } == listOf("list_1:301") }
        assertEquals(1, counts()["fav"])
    }

    @Test
    fun searchLeavesOutAdultAndHiddenGroups() {
        screen.searchQuery.value = "news one"
        // The query matches across both accounts: four results.
        waitFor { screen.searchResults.value.size == 4 }
        // The view model's search finds nothing for this query even with no hidden groups passed.
        assertTrue(runBlocking { activity.viewModel.searchEnrichedChannels(emptySet(), emptySet(), "late night") }.isEmpty())
        // Hiding list_2's News group drops the family copies; the remaining results are numbered 1
        // and 2.
        screen.hiddenGroupSet.value = setOf("list_2:News")
        screen.searchQuery.value = "news"
        waitFor { screen.searchResults.value.map { it.id } == listOf("list_1:101", "list_1:102") }
        assertEquals(listOf(1, 2), screen.searchResults.value.map { it.number })
    }

    @Test
    fun guideAndPreviewOfTheFocusedChannel() {
        val now = screen.effectiveGuideNowNext["list_1:201"]!!
        // The guide's current programme for list_1:201 is on air now and has a successor.
        assertTrue(now.now!!.isLive(System.currentTimeMillis()))
        assertNotNull(now.next)
        screen.focusChannel("list_1:201")
        waitFor { screen.preview.value?.first?.id == "list_1:201" }
        // The preview of the focused channel shows the same current programme as the guide.
        assertEquals(now.now!!.title, screen.preview.value!!.second!!.now!!.title)
        // World Report's guide is an hour off (tvg-shift 1): both loaders move it.
        val clock = screen.guideClockMillis.longValue
        // The raw index covers 3 hours back to 12 hours ahead of the screen's guide clock, without
        // any shift applied.
        val raw = runBlocking { indexGuideWindow(activity.viewModel, setOf("list_1:103"), clock - 3 * 3_600_000L, clock + 12 * 3_600_000L) }
        val fixed = screen.effectiveGuideNowNext.getValue("list_1:103")
        // Shifting the raw entry by one hour must give exactly what the screen holds.
        assertEquals(raw.getValue("list_1:103").shiftGuide(3_600_000L), fixed)
        val loaded = runBlocking { loadGuide(activity.viewModel, "list_1:103", System.currentTimeMillis(), activity.viewModel.iptvRepository.guideFixes()) }
        // The single-channel loader, given the repository's guide fixes, reaches the same current
        // programme.
        assertEquals(fixed.now, loaded!!.now)
    }

    @Test
    fun aShiftedChannelsNowIsOnAirAtTheShiftedTime() {
        val now = System.currentTimeMillis()
        assertTrue(screen.effectiveGuideNowNext.getValue("list_1:103").now!!.isLive(now))
        screen.focusChannel("list_1:103")
        waitFor { screen.preview.value?.first?.id == "list_1:103" }
        // The preview's current programme for the shifted channel is on air at the same moment as
        // the guide's.
        assertTrue(screen.preview.value!!.second!!.now!!.isLive(now))
    }
}
