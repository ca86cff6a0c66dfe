package com.zenvaria.tv.ui.screens.tv.live

/** A sports network and the channel-name prefixes its channels carry. */
data class SportsNetwork(
    val id: String,
    val prefixes: List<String>,
)

/** The networks whose channels the sports tab lists; a channel searched by one prefix may match several. */
val SPORTS_NETWORKS: List<SportsNetwork> = listOf(
    SportsNetwork("espn", listOf("ESPN")),
    SportsNetwork("sky-sports", listOf("Sky Sports")),
    SportsNetwork("bein-sports", listOf("beIN Sports", "beIN Sport")),
    SportsNetwork("dazn", listOf("DAZN")),
    SportsNetwork("tnt-sports", listOf("TNT Sports")),
    SportsNetwork("fox-sports", listOf("Fox Sports", "FS1", "FS2")),
    SportsNetwork("eurosport", listOf("Eurosport")),
    SportsNetwork("supersport", listOf("SuperSport")),
    SportsNetwork("nba-tv", listOf("NBA TV")),
    SportsNetwork("nfl-network", listOf("NFL Network")),
)

// "UK: ", "US | ", "[DE] " and similar country tags in front of a channel name.
private val countryTag = Regex("""^\s*(?:\[[A-Za-z]{2,3}]|[A-Za-z]{2,3}\s*[:|])\s*""")

// Quality and codec marks that do not tell channels apart.
private val qualityMark = Regex("""\b(?:f?hd|uhd|sd|4k|hevc|h265|raw)\b""", RegexOption.IGNORE_CASE)

private fun channelBaseName(name: String): String = name.replace(countryTag, "").trim()

/** The network a channel belongs to: its name, country tag removed, starts with one of the prefixes. */
fun sportsNetworkForChannel(name: String): SportsNetwork? {
    val base = channelBaseName(name)
    return SPORTS_NETWORKS.firstOrNull { network ->
        network.prefixes.any { base.startsWith(it, ignoreCase = true) }
    }
}

/**
 * Match keys of a broadcaster or channel name: the name without country tag, quality marks and
 * punctuation, plus "country:name" when a country is given. A channel (no country) and a fixture's
 * broadcaster (with country) share the plain key.
 */
fun sportsBroadcasterKeys(name: String, country: String?): Set<String> {
    val key = channelBaseName(name).replace(qualityMark, "").lowercase().filter { it.isLetterOrDigit() }
    if (key.isEmpty()) return emptySet()
    val code = country?.trim()?.lowercase().orEmpty()
    return if (code.isEmpty()) setOf(key) else setOf(key, "$code:$key")
}

// Rules in order: American football before soccer, so "NFL Football" is not read as soccer.
private val sportRules: List<Pair<GuideSport, Regex>> = listOf(
    GuideSport.AMERICAN_FOOTBALL to """\b(?:nfl|american football|college football|ncaaf)\b""",
    GuideSport.SOCCER to """\b(?:soccer|football|futbol|premier league|la ?liga|serie a|bundesliga|ligue 1|champions league|europa league|mls|fa cup)\b""",
    GuideSport.BASKETBALL to """\b(?:basketball|nba|wnba|euroleague|ncaab)\b""",
    GuideSport.BASEBALL to """\b(?:baseball|mlb)\b""",
    GuideSport.ICE_HOCKEY to """\b(?:hockey|nhl)\b""",
    GuideSport.TENNIS to """\b(?:tennis|atp|wta|wimbledon)\b""",
    GuideSport.GOLF to """\b(?:golf|pga)\b""",
    GuideSport.MOTORSPORT to """\b(?:formula 1|f1|motogp|nascar|indycar|motorsport|racing)\b""",
    GuideSport.CRICKET to """\b(?:cricket|ipl)\b""",
    GuideSport.RUGBY to """\b(?:rugby|nrl)\b""",
    GuideSport.COMBAT to """\b(?:ufc|mma|boxing|wrestling|wwe)\b""",
    GuideSport.OTHER to """\b(?:sports?|deportes|sport tv)\b""",
).map { (sport, pattern) -> sport to Regex(pattern, RegexOption.IGNORE_CASE) }

/** The sport a group, channel name or title names; OTHER for a plain "sports" label, null for none. */
fun sportsChannelSport(label: String): GuideSport? =
    sportRules.firstOrNull { (_, rule) -> rule.containsMatchIn(label) }?.first
