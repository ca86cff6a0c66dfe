// Stand-ins for two feeds, serving CatalogData.kt: YouTube's playlist feed (feeds/videos.xml?playlist_id=,
// Atom with the videos' ids, titles and thumbnails) and an IPTV provider's VOD playlist (vod/playlist.m3u:
// vodEntries as M3U entries under /movie/ and /series/ stream paths).
package stubs.catalogs

private fun xml(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

internal fun youtube(request: StubRequest): StubReply {
    val videos = youTubePlaylists[request.query["playlist_id"]]
    if (request.path != listOf("feeds", "videos.xml") || videos == null) return StubReply(404, "", "text/plain")
    val host = "http://${request.headers.getFirst("Host")}/youtube"
    val entries = videos.joinToString("") {
        "<entry><yt:videoId>${it.sourceId}</yt:videoId><title>${xml(it.title)}</title>" +
            "<media:group><media:thumbnail url=\"$host/vi/${it.sourceId}.jpg\"/></media:group></entry>"
    }
    return StubReply(
        200,
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\" " +
            "xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\" xmlns:media=\"http://search.yahoo.com/mrss/\">$entries</feed>",
        "application/atom+xml",
    )
}

internal fun vodPlaylist(request: StubRequest): StubReply {
    if (request.path != listOf("playlist.m3u")) return StubReply(404, "", "text/plain")
    val host = "http://${request.headers.getFirst("Host")}/vod"
    val body = vodEntries.joinToString("", "#EXTM3U\n") {
        "#EXTINF:-1 group-title=\"${it.group}\",${it.title} (${it.year})\n$host/${if (it.type == "movie") "movie" else "series"}/${it.sourceId}.mp4\n"
    }
    return StubReply(200, body, "audio/x-mpegurl")
}
