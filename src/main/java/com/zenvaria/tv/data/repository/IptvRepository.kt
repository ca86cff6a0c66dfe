package com.zenvaria.tv.data.repository

import android.content.Context
import android.util.Xml
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvDrmInfo
import com.zenvaria.tv.data.model.IptvGroupSummary
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.model.nowNextAt
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import textcipher.runtime.crypto.keys.decode.support.StringDecryptor

/**
 * The saved account's channels and guide. Each source's playlist (M3U) and guide (XMLTV) are read
 * from the IPTV provider into a paged channel store and a guide index, both kept in memory.
 */
class IptvRepository(private val context: Context) {
    private val gson = Gson()
    private val prefs get() = context.getSharedPreferences("iptv_repository", Context.MODE_PRIVATE)

    @Volatile private var channels: List<IptvChannel> = emptyList()
    @Volatile private var channelsById: Map<String, IptvChannel> = emptyMap()
    @Volatile private var mergedCopyIds: Set<String> = emptySet()
    @Volatile private var guide: Map<String, List<IptvProgram>> = emptyMap()
    @Volatile private var guideShiftMs: Map<String, Long> = emptyMap()
    @Volatile private var storeUpdatedAtMs = 0L

    fun config(): IptvConfig =
        prefs.getString("config", null)?.let { gson.fromJson(it, IptvConfig::class.java) } ?: IptvConfig()

    /** Saves the account; the store is left as it is until the next [loadSnapshot]. */
    internal fun storeConfig(config: IptvConfig) {
        prefs.edit().putString("config", gson.toJson(config)).apply()
    }

    fun favoriteChannels(): List<String> =
        prefs.getString("favorites", "").orEmpty().split('\n').filter { it.isNotEmpty() }

    /** Adds the id to the end of the favourites, or takes it out. */
    fun toggleFavoriteChannel(id: String) {
        val favorites = favoriteChannels()
        val next = if (id in favorites) favorites - id else favorites + id
        prefs.edit().putString("favorites", next.joinToString("\n")).apply()
    }

    /** Loads every source from the provider, rebuilds the store and the guide index. */
    suspend fun loadSnapshot(): IptvSnapshot = withContext(Dispatchers.IO) {
        val loaded = ArrayList<IptvChannel>()
        val shifts = HashMap<String, Long>()
        val programsByEpgId = HashMap<String, MutableList<IptvProgram>>()
        for (source in config().sources) {
            fetch(providerUrl(source.m3u, "get.php", "&type=m3u_plus")) { parsePlaylist(it, source.id, loaded, shifts) }
            if (source.epg.isNotBlank()) fetch(providerUrl(source.epg, "xmltv.php", "")) { parseGuide(it, programsByEpgId) }
        }
        val byId = LinkedHashMap<String, IptvChannel>()
        loaded.forEach { byId.putIfAbsent(it.id, it) }
        val unique = byId.values.toList()
        // The first source holding a merge key keeps the primary copy; other sources' copies are merged.
        val primarySource = HashMap<String, String?>()
        val copies = HashSet<String>()
        for (channel in unique) {
            val key = IptvChannelMerge.key(channel.epgId, channel.tvgName).ifEmpty { continue }
            val playlistId = StalkerPortalSupport.playlistIdFromChannelId(channel.id)
            if (primarySource.getOrPut(key) { playlistId } != playlistId) copies += channel.id
        }
        // Two sources may carry the same guide: each programme is kept once.
        val programs = programsByEpgId.mapValues { (_, list) -> list.distinct().sortedBy { it.startUtcMillis } }
        channels = unique
        channelsById = byId
        mergedCopyIds = copies
        guideShiftMs = shifts
        guide = unique.mapNotNull { c -> c.epgId?.let { programs[it] }?.let { c.id to it } }.toMap()
        storeUpdatedAtMs = System.currentTimeMillis()
        IptvSnapshot(
            channels = unique,
            groupOrder = unique.map { PlaylistGroupKey.of(it) }.distinct(),
            favoriteChannels = favoriteChannels(),
            loadedAt = Instant.ofEpochMilli(storeUpdatedAtMs),
        )
    }

    fun guideFixes(): IptvGuideFixes = IptvGuideFixes(guideShiftMs)

    fun pagedChannelsReady(): Boolean = storeUpdatedAtMs > 0L

    /** The stored channels of one playlist, or of all when [playlistId] is null. */
    fun pagedChannelCount(playlistId: String?): Int =
        if (playlistId == null) channels.size
        else channels.count { StalkerPortalSupport.playlistIdFromChannelId(it.id) == playlistId }

    /** The stored channels for [ids], in the ids' order; unknown ids are skipped. */
    suspend fun pagedChannelsByIds(ids: Collection<String>): List<IptvChannel> = ids.mapNotNull { channelsById[it] }

    /**
     * Up to [limit] stored channels in playlist order, of one playlist (null: all) and one group
     * key (null: all), leaving out the groups in [excludedGroups] and, if asked, merged copies.
     */
    fun pagedChannels(
        playlistId: String?,
        groupKey: String?,
        excludedGroups: Set<String>,
        skipMergedCopies: Boolean,
        limit: Int,
    ): List<IptvChannel> = channels.asSequence()
        .filter { playlistId == null || StalkerPortalSupport.playlistIdFromChannelId(it.id) == playlistId }
        .filter { groupKey == null || PlaylistGroupKey.of(it) == groupKey }
        .filterNot { PlaylistGroupKey.of(it) in excludedGroups }
        .filterNot { skipMergedCopies && it.id in mergedCopyIds }
        .take(limit)
        .toList()

    /** Channels whose name holds every word of [query], names starting with it first. */
    fun pagedSearchChannels(query: String, limit: Int): List<IptvChannel> {
        val words = query.lowercase().split(' ').filter { it.isNotBlank() }
        if (words.isEmpty()) return emptyList()
        return channels.filter { c -> words.all { c.name.lowercase().contains(it) } }
            .sortedBy { if (it.name.lowercase().startsWith(words.first())) 0 else 1 }
            .take(limit)
    }

    fun pagedPlaylistGroupCounts(): List<IptvGroupSummary> =
        channels.groupBy { StalkerPortalSupport.playlistIdFromChannelId(it.id) to it.group.ifBlank { "Ungrouped" } }
            .map { (key, list) -> IptvGroupSummary(key.first, key.second, list.size) }

    fun pagedChannelStoreUpdatedAtMs(): Long = storeUpdatedAtMs

    fun pagedMergedCopyCount(): Int = mergedCopyIds.size

    /** Every stored copy sharing the merge [key] (see IptvChannelMerge), in playlist order. */
    fun pagedChannelVariants(key: String): List<IptvChannel> =
        if (key.isEmpty()) emptyList() else channels.filter { IptvChannelMerge.key(it.epgId, it.tvgName) == key }

    /**
     * Now/next for [ids] from the programmes that overlap [startMs, endMs): the one on at the
     * current time (moved back by the channel's `tvg-shift`), then those after it. Channels
     * without programmes there are left out.
     */
    suspend fun indexedGuideWindow(ids: Set<String>, startMs: Long, endMs: Long): Map<String, IptvNowNext> {
        val nowMs = System.currentTimeMillis()
        val result = HashMap<String, IptvNowNext>()
        for (id in ids) {
            val programs = guide[id].orEmpty().filter { it.endUtcMillis > startMs && it.startUtcMillis < endMs }
            if (programs.isNotEmpty()) result[id] = nowNextAt(programs, nowMs - (guideShiftMs[id] ?: 0L))
        }
        return result
    }

    /**
     * A URL config is used as it is. A panel account becomes the provider's [path] with the user
     * and password; the provider is reached at the `zenvaria.iptv.url` setting, else the host.
     */
    private fun providerUrl(config: String, path: String, query: String): String {
        val separator = accountSeparators.firstOrNull { config.contains(it) } ?: return config
        val (host, user, pass) = config.split(separator, limit = 3)
        val base = System.getProperty("zenvaria.iptv.url") ?: host
        return "${base.trimEnd('/')}/$path?username=${URLEncoder.encode(user, "UTF-8")}" +
            "&password=${URLEncoder.encode(pass, "UTF-8")}$query"
    }

    private fun fetch(url: String, read: (InputStream) -> Unit) {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        try {
            if (connection.responseCode != 200) error("IPTV provider answered ${connection.responseCode}")
            connection.inputStream.use(read)
        } finally {
            connection.disconnect()
        }
    }

    /** `#EXTINF` attributes, `#EXTVLCOPT` headers and `#KODIPROP` licence lines, then the URL. */
    private fun parsePlaylist(input: InputStream, playlistId: String, into: MutableList<IptvChannel>, shifts: MutableMap<String, Long>) {
        var info: String? = null
        val headers = LinkedHashMap<String, String>()
        val drm = HashMap<String, String>()
        for (raw in input.bufferedReader().lineSequence()) {
            val line = raw.trim()
            when {
                line.startsWith("#EXTINF") -> { info = line; headers.clear(); drm.clear() }
                line.startsWith("#EXTVLCOPT:http-user-agent=") -> headers["User-Agent"] = line.substringAfter('=')
                line.startsWith("#EXTVLCOPT:http-referrer=") -> headers["Referer"] = line.substringAfter('=')
                line.startsWith("#KODIPROP:inputstream.adaptive.license_") ->
                    drm[line.substringAfter("license_").substringBefore('=')] = line.substringAfter('=')
                line.isEmpty() || line.startsWith("#") -> Unit
                info != null -> {
                    val attrs = attribute.findAll(info).associate { it.groupValues[1] to it.groupValues[2] }
                    val id = "$playlistId:${line.substringAfterLast('/').substringBefore('?').substringBeforeLast('.')}"
                    into += IptvChannel(
                        id = id,
                        name = info.substringAfterLast(',').trim(),
                        group = attrs["group-title"].orEmpty(),
                        streamUrl = line,
                        epgId = attrs["tvg-id"]?.takeIf { it.isNotBlank() },
                        tvgName = attrs["tvg-name"]?.takeIf { it.isNotBlank() },
                        requestHeaders = headers.toMap(),
                        drmInfo = drm["type"]?.let { IptvDrmInfo(it, drm["key"].orEmpty()) },
                    )
                    attrs["tvg-shift"]?.toDoubleOrNull()?.let { shifts[id] = (it * 3_600_000L).toLong() }
                    info = null
                }
            }
        }
    }

    /** XMLTV `<programme start stop channel><title>` elements, grouped by guide channel id. */
    private fun parseGuide(input: InputStream, into: MutableMap<String, MutableList<IptvProgram>>) {
        val time = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        val parser = Xml.newPullParser()
        parser.setInput(input, "UTF-8")
        var attrs: Triple<String, Long, Long>? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "programme" -> attrs = Triple(
                    parser.getAttributeValue(null, "channel"),
                    time.parse(parser.getAttributeValue(null, "start"))!!.time,
                    time.parse(parser.getAttributeValue(null, "stop"))!!.time,
                )
                "title" -> attrs?.let { (channel, start, end) ->
                    into.getOrPut(channel) { ArrayList() } += IptvProgram(parser.nextText(), start, end)
                    attrs = null
                }
            }
        }
    }

    /**
     * Saves [m3u] and [epg] as the primary playlist (`list_1`), keeping its name and the other
     * playlists; the store is left as it is until the next [loadSnapshot].
     */
    suspend fun saveConfig(m3u: String, epg: String) = withContext(Dispatchers.IO) {
        val sources = config().sources
        val primary = IptvSource("list_1", sources.find { it.id == "list_1" }?.name ?: "list_1", m3u, epg)
        storeConfig(IptvConfig(listOf(primary) + sources.filter { it.id != primary.id }))
    }

    /** Replaces all playlists with [playlists], in their order. */
    suspend fun savePlaylists(playlists: List<IptvPlaylistEntry>) = withContext(Dispatchers.IO) {
        storeConfig(IptvConfig(playlists.map { IptvSource(it.id, it.storedName, it.m3uUrl, it.epgUrl) }))
    }

    private val playbackBackups = ConcurrentHashMap<String, IptvChannel>()
    private val streamPolicies = ConcurrentHashMap<String, IptvStreamPolicy>()

    /** The copy [channelId] plays from since its own stream failed, if any (see LiveSourceFailover). */
    fun playbackBackup(channelId: String): IptvChannel? = playbackBackups[channelId]

    fun usePlaybackBackup(channelId: String, backup: IptvChannel) {
        playbackBackups[channelId] = backup
    }

    /**
     * Catch-up URLs for [program] on [channel], to try in order. A panel stream has the panel's
     * timeshift forms (TS, HLS, the PHP endpoint); another stream takes the programme's start and
     * end as `utc`/`lutc` query parameters.
     */
    fun getCatchupUrlCandidates(channel: IptvChannel, program: IptvProgram): List<String> {
        val minutes = ((program.endUtcMillis - program.startUtcMillis) / 60_000L).coerceAtLeast(1L)
        val panel = panelLiveUrl.matchEntire(channel.streamUrl)
        if (panel != null) {
            val (base, user, pass, stream) = panel.destructured
            val start = catchupStart.format(Instant.ofEpochMilli(program.startUtcMillis))
            return listOf(
                "$base/timeshift/$user/$pass/$minutes/$start/$stream.ts",
                "$base/timeshift/$user/$pass/$minutes/$start/$stream.m3u8",
                "$base/streaming/timeshift.php?username=$user&password=$pass&stream=$stream&start=$start&duration=$minutes",
            )
        }
        val separator = if ('?' in channel.streamUrl) '&' else '?'
        return listOf("${channel.streamUrl}${separator}utc=${program.startUtcMillis / 1000}&lutc=${program.endUtcMillis / 1000}")
    }

    /**
     * How many streams [channel]'s account may play at once: one on a Stalker portal, else a panel
     * account's `max_connections` (asked once per source); 0 (no limit) when not known.
     */
    internal suspend fun streamPolicyFor(channel: IptvChannel): IptvStreamPolicy {
        if (channel.id.startsWith("stalker:")) return IptvStreamPolicy(maxConnections = 1)
        val source = config().sources.firstOrNull { it.id == StalkerPortalSupport.playlistIdFromChannelId(channel.id) }
            ?.takeIf { source -> accountSeparators.any { source.m3u.contains(it) } }
            ?: return IptvStreamPolicy(maxConnections = 0)
        streamPolicies[source.id]?.let { return it }
        val policy = withContext(Dispatchers.IO) {
            var max = 0
            runCatching {
                fetch(providerUrl(source.m3u, "player_api.php", "")) { body ->
                    val account = gson.fromJson(body.reader(), JsonObject::class.java)
                    max = account?.getAsJsonObject("user_info")?.get("max_connections")?.asString?.toIntOrNull() ?: 0
                }
            }
            IptvStreamPolicy(max)
        }
        streamPolicies[source.id] = policy
        return policy
    }

    /**
     * Asks the provider for [url] with [headers]: follows its redirects to the playable URL and
     * reads from the content type whether it is HLS. An answer outside 2xx throws.
     */
    suspend fun probeStream(url: String, headers: Map<String, String>): IptvPlaybackTarget = withContext(Dispatchers.IO) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("Stream answered HTTP $code")
            val playable = connection.url.toString()
            val hlsByType = connection.contentType?.contains("mpegurl", ignoreCase = true) == true
            IptvPlaybackTarget(playable, hlsByType || isHlsStreamUrl(playable), if (hlsByType && !isHlsStreamUrl(playable)) "application/x-mpegURL" else null)
        } finally {
            connection.disconnect()
        }
    }


    /** The sports settings and the add-on events' stored copy are kept in this context's preferences. */
    internal val sportsContext: Context get() = context

    /** Ids of the channels with guide programmes overlapping [startUtc, endUtc). */
    fun cachedGuideChannelIds(startUtc: Long, endUtc: Long): Set<String> =
        guide.filterValues { list -> list.any { it.endUtcMillis > startUtc && it.startUtcMillis < endUtc } }.keys

    /** Id, name and group of each stored channel of one playlist (null: all), in playlist order. */
    fun visitStoredChannelLabels(providerId: String?, visitor: (String, String, String) -> Unit) {
        channels.forEach {
            if (providerId == null || StalkerPortalSupport.playlistIdFromChannelId(it.id) == providerId) visitor(it.id, it.name, it.group)
        }
    }

    /** The guide rows of [channelIds] overlapping the window, each with its channel's guide time shift. */
    fun visitCachedGuideWindow(
        channelIds: Set<String>,
        startUtcMillis: Long,
        endUtcMillis: Long,
        visitor: (String, IptvGuideRow) -> Unit,
    ) {
        for (id in channelIds) {
            val shiftMs = guideShiftMs[id] ?: 0L
            guide[id].orEmpty().forEach {
                if (it.endUtcMillis > startUtcMillis && it.startUtcMillis < endUtcMillis) {
                    visitor(id, IptvGuideRow(it.title, it.startUtcMillis, it.endUtcMillis, shiftMs))
                }
            }
        }
    }

    /** A VOD title of the playlists: its entry id, name and year (from a trailing `(1999)`), type and group. */
    data class VodCatalogSeed(
        val streamId: String,
        val name: String,
        val year: Int?,
        val mediaType: MediaType,
        val group: String,
    )

    /**
     * The stored entries that are VOD titles (stream URL under `/movie/` or `/series/`) of [type]
     * (null: both) and group [category] (null: all), in playlist order.
     */
    fun getDelegatedVodCatalogSeeds(type: MediaType?, category: String?): List<VodCatalogSeed> =
        channels.mapNotNull { c ->
            val kind = when {
                "/movie/" in c.streamUrl -> MediaType.MOVIE
                "/series/" in c.streamUrl -> MediaType.TV
                else -> return@mapNotNull null
            }
            val year = Regex("""\((\d{4})\)\s*$""").find(c.name)
            val name = if (year == null) c.name else c.name.substring(0, year.range.first).trim()
            VodCatalogSeed(c.id, name, year?.groupValues?.get(1)?.toInt(), kind, c.group)
        }.filter { (type == null || it.mediaType == type) && (category == null || it.group == category) }

    private companion object {
        /** A panel live stream: base, user, password and stream id (playback). */
        val panelLiveUrl = Regex("""(https?://[^/]+)/live/([^/]+)/([^/]+)/([^/.?]+)(\.\w+)?""")
        val catchupStart: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withZone(ZoneOffset.UTC)

        val attribute = Regex("""([\w-]+)="([^"]*)"""")

        /** The panel joins host, user and password with this separator (see PanelLoginActivity). */
        val accountSeparators = listOf(
            StringDecryptor.decrypt("ScKit-e461605ed019c2f4d437625e1d9060ef", "ScKit-e83193be44b8c796"),
            StringDecryptor.decrypt("ScKit-596e1a502d562fb7e1c517e1ac24b0d9", "ScKit-53d2bc9e43d5f635"),
        )
    }
}
