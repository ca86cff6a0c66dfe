/*
 * Runs the app singleton's MediaRepository against local catalog servers from CatalogStandIns,
 * created anew for each test and closed after it. Helpers build CatalogConfig values and reduce
 * results to ids in order, and for pages also to hasMore and nextOffset, so each test compares
 * plain lists. The cases cover list services, add-on catalogs and those delegated to linked Trakt,
 * SIMKL, home server and IPTV VOD sources, WeTrakr recommendations, and the paging rules,
 * including the cap of ten.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.DaggerZenvariaApplication_HiltComponents_SingletonC
import com.zenvaria.tv.Hilt_ZenvariaApplication
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.catalogs.CatalogStandIns

/** The catalog job through the app component's MediaRepository, against the catalog stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MediaRepositoryCatalogsTest {
    private lateinit var standIns: CatalogStandIns
    private lateinit var component: DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
    private lateinit var repo: MediaRepository

    @Before
    fun setUp() {
        standIns = CatalogStandIns()
        component = (RuntimeEnvironment.getApplication() as Hilt_ZenvariaApplication).generatedComponent()
            as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
        repo = component.mediaRepositoryProvider.get()
    }

    @After
    fun tearDown() = standIns.close()

    /**
     * Defaults give id "row" and title "Row"; the arguments are passed to CatalogConfig by
     * position, in its own order.
     */
    private fun catalog(
        type: CatalogSourceType, ref: String? = null, url: String? = null, id: String = "row", title: String = "Row",
        delegate: String? = null, filter: String? = null, addonType: String? = null, kind: CatalogKind = CatalogKind.STANDARD,
    ) = CatalogConfig(id, title, kind, type, url, ref, delegate, filter, addonType)

    /**
     * At most max items from the first load; a null result becomes an empty list.
     */
    private fun row(catalog: CatalogConfig, max: Int = 20) =
        runBlocking { repo.loadCustomCatalog(max, catalog) }?.items.orEmpty().map { it.id }

    /**
     * Runs the page loader inside coroutineScope so that it gets a scope of its own.
     */
    private fun page(catalog: CatalogConfig, offset: Int, limit: Int) =
        runBlocking { coroutineScope { repo.loadCustomCatalogPageInternal(this, catalog, offset, limit) } }
            .let { Triple(it.items.map { item -> item.id }, it.hasMore, it.nextOffset) }

    /**
     * An add-on catalog "top" at the add-on server, with an optional delegate, media type and
     * client filter.
     */
    private fun addon(delegate: String? = null, type: String? = "movie", filter: String? = null) =
        catalog(CatalogSourceType.ADDON, "top", standIns.addonUrl, delegate = delegate, filter = filter, addonType = type)

    @Test
    fun listSourcesGiveTheirTitlesInSourceOrder() {
        // Trakt: id entries first, then title searches (Dune by its year, Friends without one); the unknown title drops.
        val trakt = runBlocking { repo.loadCustomCatalog(20, catalog(CatalogSourceType.TRAKT, "alice/favourites", title = "Favs")) }!!
        assertEquals("Favs", trakt.title)
        assertEquals(
            listOf(MediaType.MOVIE to 603, MediaType.TV to 1396, MediaType.MOVIE to 438631, MediaType.TV to 1668),
            trakt.items.map { it.mediaType to it.id },
        )
        assertEquals("The Matrix", trakt.items[0].title)
        // MDBList: the IMDb-only entry resolves through TMDB.
        assertEquals(listOf(278, 238, 1668), row(catalog(CatalogSourceType.MDBLIST, url = "https://mdblist.com/lists/bob/classics")))
        assertEquals(listOf(157336, 27205, 603), row(catalog(CatalogSourceType.SIMKL, "movies/trending"), 3))
        assertEquals(listOf(603, 27205, 155), row(catalog(CatalogSourceType.TMDB, "8001"), 3))
        // A Trakt catalog without a list reference gives no items.
        assertEquals(emptyList<Int>(), row(catalog(CatalogSourceType.TRAKT)))
    }

    @Test
    fun addonCatalogResolvesItsIdsInOrderAndPagesWithTheAddon() {
        // tmdb id, IMDb id, own id whose meta has the TMDB id, a repeat, own id whose meta has only a name.
        assertEquals(listOf(603, 27205, 155, 157336), row(addon(), 5))
        assertEquals(Triple(listOf(603, 27205, 155, 157336), true, 5), page(addon(), 0, 5))
        // "Lost Reel" resolves to nothing and drops; the add-on has run out.
        assertEquals(Triple(listOf(680, 13, 550), false, 9), page(addon(), 5, 5))
        // A client filter keeps what streams on the named service, reading the add-on's pages to the end.
        assertEquals(listOf(603, 157336), row(addon(filter = """{"availableOn":["Netflix"]}"""), 5))
    }

    @Test
    fun delegatedCatalogsReadTheLinkedAccounts() {
        // Tokens on the linked accounts let delegated catalogs read those accounts.
        repo.traktRepository.accessToken = "trakt-token"
        repo.simklSyncService!!.accessToken = "simkl-token"
        assertEquals(listOf(603, 27205), row(addon("trakt:watchlist")))
        // Watched: movies, then each show once (from its episode keys).
        assertEquals(listOf(155, 680, 1396, 66732), row(addon("trakt:watched", type = null)))
        assertEquals(Triple(listOf(155, 680), true, 2), page(addon("trakt:watched", type = null), 0, 2))
        assertEquals(listOf(60059), row(addon("simkl:plantowatch", type = "series")))
        assertEquals(listOf(603), row(addon("trakt:watchlist", filter = """{"availableOn":["Netflix"]}""")))
    }

    @Test
    fun homeServerLibraryMatchesTitlesOnTmdbAndKeepsTheRestAsTheServerHasThem() = runBlocking {
        val homeServers = component.homeServerRepositoryProvider.get()
        // getOrThrow fails the test if the connection to the home server fails.
        homeServers.connect(standIns.homeServerUrl, "admin", "home-pass", "Den").getOrThrow()
        val films = catalog(CatalogSourceType.HOME_SERVER, url = homeServers.catalogSourceUrl("Den", "films"))
        val items = repo.loadCustomCatalog(10, films)!!.items
        // h3 matches nothing on TMDB, so it keeps id 0 and the server's own title.
        assertEquals(listOf(603 to "h1", 550 to "h2", 0 to "h3"), items.map { it.id to it.sourceId })
        assertEquals("Family Holiday", items[2].title)
        assertEquals(Triple(listOf(603, 550), true, 2), page(films, 0, 2))
        assertEquals(listOf(1399), row(addon("homeserver:Den:shows", type = null)))
        // A delegate naming a server that is not connected gives no items.
        assertEquals(emptyList<Int>(), row(addon("homeserver:Elsewhere")))
    }

    @Test
    fun vodCatalogResolvesThePlaylistsTitlesByNameAndYear() = runBlocking {
        val iptv = component.iptvRepositoryProvider.get()
        // The playlist has to be stored and its snapshot loaded before the VOD catalog can read
        // it.
        iptv.storeConfig(IptvConfig(listOf(IptvSource("vod", "VOD", standIns.vodPlaylistUrl, ""))))
        iptv.loadSnapshot()
        // The Matrix (1999) among three Matrix titles; "Obscure Home Film" is unknown to TMDB and drops.
        val items = repo.loadCustomCatalog(10, addon("vod:all:Action"))!!.items
        // sourceId is "vod:" followed by the stream's id in the playlist.
        assertEquals(listOf(603 to "vod:9001", 27205 to "vod:9002"), items.map { it.id to it.sourceId })
        assertEquals(listOf(1396), row(addon("vod:all", type = "series")))
    }

    @Test
    fun weTrakrGivesItsFirstPageOnlyWhenConnected() = runBlocking {
        // Without a WeTrakr token no items come back.
        assertEquals(emptyList<Any>(), repo.loadWeTrakrRecommendations(1, MediaType.MOVIE).items)
        repo.weTrakrLists.accessToken = "wetrakr-token"
        // 999999 is unknown to TMDB and drops without sinking the row.
        val first = repo.loadWeTrakrRecommendations(1, MediaType.MOVIE)
        assertEquals(listOf(157336, 278), first.items.map { it.id })
        assertEquals(false, first.hasMore)
        assertEquals(listOf(1399), repo.loadWeTrakrRecommendations(1, MediaType.TV).items.map { it.id })
        // Only page 1 has items; page 2 is empty.
        assertEquals(emptyList<Any>(), repo.loadWeTrakrRecommendations(2, MediaType.MOVIE).items)
    }

    @Test
    fun pagesAdvanceBySourcePositionAndTop10StopsAtTen() {
        val list = catalog(CatalogSourceType.TMDB, "8001")
        assertEquals(Triple(listOf(603, 27205, 155, 157336), true, 4), page(list, 0, 4))
        // A failing title drops; the offset still counts it.
        assertEquals(Triple(listOf(11, 120, 1399), false, 14), page(list, 10, 5))
        // A negative offset gives nothing and offset 0.
        assertEquals(Triple(emptyList<Int>(), false, 0), page(list, -1, 5))
        // An id starting with top10 caps the list at ten, so offset 8 gives two items and offset
        // 10 none.
        val top10 = list.copy(id = "top10-films")
        assertEquals(10, row(top10).size)
        assertEquals(Triple(listOf(238, 424), false, 10), page(top10, 8, 5))
        assertEquals(Triple(emptyList<Int>(), false, 0), page(top10, 10, 5))
        // The cap also applies here, where only the title names a top 10.
        val trailers = catalog(CatalogSourceType.YOUTUBE, url = "https://www.youtube.com/playlist?list=PLtrailers", title = "Top 10 Trailers")
        assertEquals(10, runBlocking { repo.loadCustomCatalog(20, trailers) }!!.items.size)
        assertEquals(listOf("vid9", "vid10"), runBlocking { coroutineScope { repo.loadCustomCatalogPageInternal(this, trailers, 8, 5) } }.items.map { it.sourceId })
        // Managed built-ins read TMDB's listing across its pages of 20, uncapped.
        val trending = catalog(CatalogSourceType.PREINSTALLED, id = "partner:trending/all/week", title = "Top 10 Now")
        assertEquals(Triple(listOf(1396, 66732, 1668, 60059), false, 21), page(trending, 17, 10))
        assertEquals(21, row(trending, 30).size)
        // A preinstalled id of "home-trending" gives no items.
        assertEquals(emptyList<Int>(), row(catalog(CatalogSourceType.PREINSTALLED, id = "home-trending")))
        val collection = catalog(CatalogSourceType.TMDB, "2344", kind = CatalogKind.COLLECTION)
        assertEquals(listOf(603, 604, 605), row(collection))
        // The three parts of the collection are paged by position: offset 1, limit 1 gives 604
        // with more to come.
        assertEquals(Triple(listOf(604), true, 2), page(collection, 1, 1))
    }
}
