package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.SportsEventArtwork

/** The sports the guide scan tells apart; OTHER is a sport no rule names. */
enum class GuideSport {
    AMERICAN_FOOTBALL, SOCCER, BASKETBALL, BASEBALL, ICE_HOCKEY, TENNIS, GOLF, MOTORSPORT, CRICKET, RUGBY,
    COMBAT, OTHER,
}

/**
 * One sports event of the guide and the channels airing it, in the order they were found.
 * [identity] joins the same fixture across channels, fixtures and add-ons; it is null for a
 * channel-only event (a live programme on a sports channel that names no fixture).
 */
data class SportsGuideEvent(
    val id: String,
    val sport: GuideSport,
    val competition: String?,
    val title: String,
    val startUtcMillis: Long,
    val endUtcMillis: Long,
    val channels: List<IptvChannel>,
    val identity: String? = null,
    val artwork: SportsEventArtwork? = null,
    val addonEvents: List<SportsAddonEvent> = emptyList(),
)

/** What a catalogue is built over: the provider and the groups kept out of it, and the store revision. */
data class SportsCatalogueKey(
    val providerId: String?,
    val excludedGroups: Set<String>,
    val storeRevision: Long,
)

/** One request for a guide scan, with the in-memory guide it scans besides the cached window. */
data class SportsScanRequest(
    val refresh: Boolean,
    val retryOnOpen: Boolean,
    val key: SportsCatalogueKey,
    val guide: Map<String, IptvNowNext>,
)

/** A finished scan and the request it answered. */
data class SportsScanResult(
    val request: SportsScanRequest,
    val events: List<SportsGuideEvent>,
)

/** Scan results of two keys stand for the same catalogue when only the store revision differs. */
fun sameCatalogueScope(a: SportsCatalogueKey, b: SportsCatalogueKey): Boolean =
    a.providerId == b.providerId && a.excludedGroups == b.excludedGroups

/**
 * The channels an event's playback may move through, in order, and the ids that already failed.
 * Each failure makes a new instance, so a pending retry can tell whether it is still current.
 */
class SportsFailover(
    val eventId: String,
    val channels: List<IptvChannel>,
    val failedIds: Set<String> = emptySet(),
) {
    /**
     * The failover after [failedId] failed, with the next untried channel. Null if none is left, or
     * when the channel is not one of the event's or has failed before (that failure is handled).
     */
    fun afterFailure(failedId: String): Pair<SportsFailover, IptvChannel>? {
        if (failedId in failedIds || channels.none { it.id == failedId }) return null
        val failed = failedIds + failedId
        val next = channels.firstOrNull { it.id !in failed } ?: return null
        return SportsFailover(eventId, channels, failed) to next
    }
}

/** Diagnostics of one stage of the sports work: a one-line summary for the log. */
class StageRecorder {
    var summary: String = ""
}
