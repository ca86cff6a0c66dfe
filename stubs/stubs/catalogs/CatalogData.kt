// Data of the catalog stand-ins (see CatalogStandIns.kt): the titles TMDB knows, and the lists,
// accounts, add-on catalog, home-server libraries, playlists and VOD entries of the other services.
package stubs.catalogs

private fun movie(id: Int, title: String, year: Int, imdb: String? = null, us: List<String> = emptyList()) =
    StubEntry("movie", title, year, id, imdb, providers = if (us.isEmpty()) emptyMap() else mapOf("US" to us))

private fun show(id: Int, title: String, year: Int, imdb: String? = null) = StubEntry("tv", title, year, id, imdb)

private fun titled(type: String, title: String, year: Int? = null) = StubEntry(type, title, year)

/** TMDB's titles; listings (e.g. movie/popular) give them in this order. */
val tmdbTitles = listOf(
    movie(603, "The Matrix", 1999, "tt0133093", listOf("Netflix")),
    movie(604, "The Matrix Reloaded", 2003, "tt0234215"),
    movie(605, "The Matrix Revolutions", 2003, "tt0242653"),
    movie(27205, "Inception", 2010, "tt1375666", listOf("Max")),
    movie(155, "The Dark Knight", 2008, "tt0468569"),
    movie(157336, "Interstellar", 2014, "tt0816692", listOf("Netflix")),
    movie(680, "Pulp Fiction", 1994, "tt0110912"),
    movie(13, "Forrest Gump", 1994, "tt0109830"),
    movie(550, "Fight Club", 1999, "tt0137523"),
    movie(278, "The Shawshank Redemption", 1994, "tt0111161"),
    movie(238, "The Godfather", 1972, "tt0068646"),
    movie(424, "Schindler's List", 1993),
    movie(11, "Star Wars", 1977),
    movie(120, "The Lord of the Rings: The Fellowship of the Ring", 2001),
    movie(841, "Dune", 1984),
    movie(438631, "Dune", 2021),
    show(1399, "Game of Thrones", 2011, "tt0944947"),
    show(1396, "Breaking Bad", 2008, "tt0903747"),
    show(66732, "Stranger Things", 2016),
    show(1668, "Friends", 1994),
    show(60059, "Better Call Saul", 2015),
)

private fun tmdb(vararg ids: Int) = ids.map { id -> tmdbTitles.firstOrNull { it.tmdbId == id } ?: movie(id, "Missing $id", 2000) }

/** TMDB user lists (the last entry of 8001 is a title TMDB no longer has) and collections. */
val tmdbLists = mapOf("8001" to tmdb(603, 27205, 155, 157336, 680, 13, 550, 278, 238, 424, 11, 120, 999999, 1399))
val tmdbCollections = mapOf("2344" to tmdb(603, 604, 605))

/** Public Trakt lists by `user/slug`: id entries and title-only entries. */
val traktLists = mapOf(
    "alice/favourites" to listOf(
        titled("movie", "Dune", 2021), tmdb(603)[0], titled("tv", "Friends"), tmdb(1396)[0], titled("movie", "No Such Film"),
    ),
)

/** A linked Trakt account: watchlist, watched movies and watched shows with their episodes (season to numbers). */
class TraktAccount(val watchlist: List<StubEntry>, val watchedMovies: List<StubEntry>, val watchedShows: Map<StubEntry, Map<Int, List<Int>>>)

val traktAccounts = mapOf(
    "trakt-token" to TraktAccount(
        watchlist = tmdb(603, 1399, 27205),
        watchedMovies = tmdb(155, 680),
        watchedShows = mapOf(tmdb(1396)[0] to mapOf(1 to listOf(1, 2)), tmdb(66732)[0] to mapOf(1 to listOf(1))),
    ),
)

/** Simkl listings by path, and library statuses of linked accounts. */
val simklListings = mapOf("movies/trending" to tmdb(157336, 27205, 603, 155, 550), "tv/trending" to tmdb(1399, 1396, 66732))
val simklLibraries = mapOf("simkl-token" to mapOf("plantowatch" to tmdb(13, 550, 60059)))

/** MDBList lists by `user/slug`; the second entry has only an IMDb id. */
val mdblistLists = mapOf("bob/classics" to listOf(tmdb(278)[0], tmdb(238)[0].copy(tmdbId = null), tmdb(1668)[0]))

/** WeTrakr recommendations of linked accounts (999999 is unknown to TMDB). */
val weTrakrRecommendations = mapOf("wetrakr-token" to tmdb(157336, 278, 999999, 1399))

/**
 * The add-on's catalogs by `type/id`, listed [ADDON_PAGE_SIZE] at a time: `tmdb:` ids, IMDb ids,
 * the add-on's own ids (its meta tells more) and a repeat.
 */
const val ADDON_PAGE_SIZE = 4
val addonCatalogs = mapOf(
    "movie/top" to listOf(
        tmdb(603)[0], tmdb(27205)[0].copy(tmdbId = null), tmdb(155)[0].copy(sourceId = "local:7"), tmdb(603)[0],
        titled("movie", "Interstellar", 2014).copy(sourceId = "local:8"), tmdb(680)[0], tmdb(13)[0],
        titled("movie", "Lost Reel", 1950).copy(sourceId = "local:9"), tmdb(550)[0],
    ),
)

/** Home-server accounts (user to password) and libraries by id. */
val homeServerAccounts = mapOf("admin" to "home-pass")
val homeServerLibraries = mapOf(
    "films" to listOf(
        tmdb(603)[0].copy(sourceId = "h1"), tmdb(550)[0].copy(tmdbId = null, sourceId = "h2"),
        titled("movie", "Family Holiday", 2019).copy(sourceId = "h3"),
    ),
    "shows" to listOf(tmdb(1399)[0].copy(sourceId = "h4")),
)

/** YouTube playlists by id; entries carry the video id. */
val youTubePlaylists = mapOf(
    "PLtrailers" to (1..12).map { titled("movie", "Trailer $it").copy(sourceId = "vid$it") },
)

/** The IPTV provider's VOD entries with their groups. */
val vodEntries = listOf(
    titled("movie", "The Matrix", 1999).copy(sourceId = "9001", group = "Action"),
    titled("movie", "Inception", 2010).copy(sourceId = "9002", group = "Action"),
    titled("movie", "Forrest Gump", 1994).copy(sourceId = "9003", group = "Drama"),
    titled("movie", "Obscure Home Film", 2001).copy(sourceId = "9004", group = "Action"),
    titled("tv", "Breaking Bad", 2008).copy(sourceId = "9005", group = "Series"),
)
