package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.repository.IptvGuideRow

/** Titles of programmes about sport that are no event: news, highlights, shows, replays. */
val nonEvent = Regex(
    """\b(?:news|highlights|review|preview|magazine|classics?|rewind|replay|countdown|talk|podcast|documentary|analysis|studio)\b""",
    RegexOption.IGNORE_CASE,
)

/** Titles a guide puts where it has no programme. */
val guidePlaceholder = Regex(
    """^\s*(?:no (?:programme|program|information|info|epg|data)(?: available)?|to be announced|tba|tbc|off air|closedown|\W*)\s*$""",
    RegexOption.IGNORE_CASE,
)

// "[Live:] [Competition: ]Home v|vs|@ Away[ (extra)]"
private val fixtureTitle = Regex(
    """^(?:live\s*[:\-]\s*)?(?:([^:]+?)\s*:\s+)?(.+?)\s+(?:vs?\.?|@)\s+(.+?)(?:\s*[(\[].*)?$""",
    RegexOption.IGNORE_CASE,
)

private val clubMarks = setOf("fc", "cf", "afc", "sc")

private fun teamKey(team: String): String =
    team.lowercase().split(Regex("""[^\p{L}\p{N}]+""")).filter { it.isNotEmpty() && it !in clubMarks }.joinToString("")

/** The identity of a fixture: its two team keys in sorted order, so home and away may be swapped. */
fun sportsEventIdentity(home: String, away: String): String =
    listOf(teamKey(home), teamKey(away)).sorted().joinToString("|")

/** The identity of a "Home v Away" title, or null when the title names no fixture. */
fun sportsTitleIdentity(title: String): String? =
    fixtureTitle.matchEntire(title.trim())?.let { sportsEventIdentity(it.groupValues[2], it.groupValues[3]) }

/** Resolves guide programmes to sports events from their titles. */
class SportsProgrammeResolver {
    /** The sport, fixture identity and competition of a programme. */
    data class Metadata(val sport: GuideSport, val identity: String, val competition: String?)

    /**
     * Null for programmes that are no event, name no fixture, or whose sport neither the title nor
     * the channel tells.
     */
    fun resolve(programme: IptvProgram, channelSport: GuideSport?): Metadata? {
        val title = programme.title.trim()
        if (nonEvent.containsMatchIn(title) || guidePlaceholder.containsMatchIn(title)) return null
        val match = fixtureTitle.matchEntire(title) ?: return null
        val competition = match.groupValues[1].trim().ifEmpty { null }
        val sport = competition?.let(::sportsChannelSport)
            ?: sportsChannelSport(title)
            ?: channelSport
            ?: return null
        return Metadata(sport, sportsEventIdentity(match.groupValues[2], match.groupValues[3]), competition)
    }
}

/** A programme that resolved to no fixture may stand as a channel-only event when it is about sport. */
fun allowsChannelOnlyFallback(programme: IptvProgram, channelSport: GuideSport?): Boolean =
    channelSport != null || sportsChannelSport(programme.title) != null

/** The titled, timed programmes of a channel's in-memory guide that may be sports events, once each. */
fun sportsUpcomingProgrammes(nowNext: IptvNowNext): List<IptvProgram> =
    (listOfNotNull(nowNext.now, nowNext.next, nowNext.later) + nowNext.upcoming)
        .distinctBy { it.startUtcMillis }
        .filter {
            it.endUtcMillis > it.startUtcMillis &&
                !guidePlaceholder.containsMatchIn(it.title) &&
                !nonEvent.containsMatchIn(it.title)
        }

/** A stored guide row as the programme it lists: title trimmed, times moved by the channel's shift. */
fun sportsListingProgramme(row: IptvGuideRow): IptvProgram =
    IptvProgram(row.title.trim(), row.startUtcMillis + row.shiftMs, row.endUtcMillis + row.shiftMs)
