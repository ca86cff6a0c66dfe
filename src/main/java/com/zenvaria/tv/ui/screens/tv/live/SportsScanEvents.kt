/*
 * Builds the sports guide event list by scanning cached guide listings for channels that look like
 * sports channels. It first polls the repository's cached guide index up to four times and returns
 * null if it never becomes usable. Next it gathers candidate channel ids from stored channel
 * labels and from the filtered scan channels. Then, chunk by chunk, it reads a 48-hour cached
 * window and feeds resolved programmes and live channel-only fallbacks into one SportsEventIndex.
 * Channels whose known upcoming sports starts were missing from that window are also run through
 * accumulateSportsGuideEvents using the in-memory guide.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.os.SystemClock
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

internal suspend fun sportsScanEvents(
    guide: Map<String, IptvNowNext>,
    viewModel: TvViewModel,
    scanNow: Long,
    largePlaylist: Boolean,
    hiddenGroupSet: Set<String>,
    restrictedGroupSet: Set<String>,
    scanChannels: List<EnrichedChannel>,
    sportsProgrammeResolver: SportsProgrammeResolver,
    selectedProviderId: String,
    providerMatches: (EnrichedChannel) -> Boolean,
): List<SportsGuideEvent>? {
    // Wait for the cached guide index before scanning; give up after four attempts.
    val perfStart = SystemClock.elapsedRealtime()
    // The context is captured here so that the non-suspending visitor lambdas below can call
    // ensureActive and stop the scan on cancellation.
    val context = coroutineContext
    // LinkedHashSet drops ids that arrive from several sources and keeps them in first-seen order.
    val candidateIds = LinkedHashSet<String>()
    val unknownGroupChannelIds = LinkedHashSet<String>()
    var cachedGuideIds = emptySet<String>()
    var ready = false
    // True when any in-memory guide entry holds at least one programme; it reaches
    // shouldWaitForSportsGuide as 1 or 0.
    val guideHasProgrammes = guide.values.any { nowNext ->
        nowNext.now != null ||
            nowNext.next != null ||
            nowNext.later != null ||
            nowNext.upcoming.isNotEmpty()
    }
    for (attempt in 0 until 4) {
        // The window runs from scanNow to 48 h later, which is 172,800,000 ms; the chunk scan
        // below uses the same span.
        cachedGuideIds = viewModel.iptvRepository.cachedGuideChannelIds(
            scanNow,
            scanNow + 48L * 60L * 60L * 1000L,
        )
        if (!shouldWaitForSportsGuide(
                indexedCount = cachedGuideIds.size,
                guideHasProgrammes = if (guideHasProgrammes) 1 else 0,
                showAllLargePlaylist = largePlaylist,
            )
        ) {
            ready = true
            break
        }
        // The delay falls only between attempts, so the longest wait before giving up is 3 × 500
        // ms = 1.5 s.
        if (attempt < 3) delay(500)
    }
    if (!ready) {
        System.err.println("[Sports-Scan] waiting for guide index; no empty schedule cached")
        // Null, rather than an empty list, separates "index not ready" from "no events found".
        return null
    }
    // A null value records that neither the group label nor the channel name named a sport.
    val resolvedChannelSports = HashMap<String, GuideSport?>()
    val groupSports = HashMap<String, GuideSport?>()
    // Classify stored channels by their group label (once per group),
    // falling back to the channel name when the group names no sport.
    val sportHiddenGroups = hiddenGroupSet union restrictedGroupSet
    // For example, "source:abc" becomes "abc", while "source:all" becomes null.
    val selectedProvider = selectedProviderId.removePrefix("source:").takeUnless { it == "all" }
    viewModel.iptvRepository.visitStoredChannelLabels(selectedProvider) { channelId, channelName, group ->
        context.ensureActive()
        // The check matches both the playlist-scoped key built from the trimmed label and the raw
        // label.
        if (PlaylistGroupKey.build(channelPlaylistId(channelId), group.trim()) in sportHiddenGroups ||
            group in sportHiddenGroups
        ) {
            return@visitStoredChannelLabels
        }
        // Channels with no guide data, either in the cached index or in memory, are skipped.
        if (channelId !in cachedGuideIds && channelId !in guide) return@visitStoredChannelLabels
        // An explicit containment check is used because getOrPut would treat a cached null sport
        // as absent and classify the group again.
        if (group !in groupSports) groupSports[group] = sportsChannelSport(group)
        val groupSport = groupSports[group]
        val sport = groupSport ?: sportsChannelSport(channelName)
        resolvedChannelSports[channelId] = sport
        if (sport != null) {
            candidateIds += channelId
        } else {
            unknownGroupChannelIds += channelId
        }
    }
    // Only non-adult, provider-matching, visible channels that have guide data are kept.
    val selectedProviderSportChannels = scanChannels.filter { candidate ->
        !candidate.isAdult &&
            providerMatches(candidate) &&
            !isHiddenPlaylistGroup(candidate, hiddenGroupSet) &&
            !isRestrictedPlaylistGroup(candidate, restrictedGroupSet) &&
            (candidate.id in cachedGuideIds || candidate.id in guide)
    }
    candidateIds += selectedProviderSportChannels.map { it.id }
    candidateIds += unknownGroupChannelIds
    val matcher = SportsEventIndex()
    // Scan the candidates in chunks of 8192 channel ids.
    candidateIds.toList().chunked(8_192).forEach { chunkIds ->
        context.ensureActive()
        // For each chunk channel in the in-memory guide, this holds the start times of its
        // upcoming sports programmes.
        val priorSportsStarts = chunkIds.mapNotNull { id ->
            guide[id]?.let { channelGuide ->
                id to sportsUpcomingProgrammes(channelGuide).map { it.startUtcMillis }.toHashSet()
            }
        }.toMap()
        val reachedSportsStarts = HashMap<String, HashSet<Long>>()
        val rawProgrammesByChannel = HashMap<String, ArrayList<Pair<IptvProgram, SportsProgrammeResolver.Metadata>>>()
        // Live programmes without resolved event metadata, kept as channel-only
        // entries under the channel's sport (or OTHER).
        val fallbackByChannel = HashMap<String, ArrayList<Pair<IptvProgram, GuideSport>>>()
        viewModel.iptvRepository.visitCachedGuideWindow(
            channelIds = chunkIds.toSet(),
            startUtcMillis = scanNow,
            endUtcMillis = scanNow + 48L * 60L * 60L * 1000L,
        ) { channelId, row ->
            context.ensureActive()
            val listingProgramme = sportsListingProgramme(row)
            // Only titled programmes with a positive duration count. A start counts as reached
            // only when it exactly equals a prior start.
            if (listingProgramme.title.isNotBlank() && listingProgramme.endUtcMillis > listingProgramme.startUtcMillis) {
                priorSportsStarts[channelId]?.let { priorStarts ->
                    if (listingProgramme.startUtcMillis in priorStarts) {
                        reachedSportsStarts.getOrPut(channelId) { HashSet() }.add(listingProgramme.startUtcMillis)
                    }
                }
            }
            // Resolution runs for every row, including rows that failed the check above.
            val factualMetadata = sportsProgrammeResolver.resolve(
                programme = listingProgramme,
                channelSport = resolvedChannelSports[channelId],
            )
            // Rows with metadata become full events. Without metadata, a row becomes a fallback
            // only if it is allowed, live at scanNow, and its title is not a non-event or
            // placeholder.
            if (factualMetadata != null) {
                rawProgrammesByChannel.getOrPut(channelId) { ArrayList() } += listingProgramme to factualMetadata
            } else if (
                allowsChannelOnlyFallback(listingProgramme, resolvedChannelSports[channelId]) &&
                listingProgramme.isLive(scanNow) &&
                !nonEvent.containsMatchIn(listingProgramme.title) &&
                !guidePlaceholder.containsMatchIn(listingProgramme.title)
            ) {
                fallbackByChannel.getOrPut(channelId) { ArrayList() } +=
                    listingProgramme to (resolvedChannelSports[channelId] ?: GuideSport.OTHER)
            }
        }
        // Channels whose previously known upcoming sports starts were not all
        // seen in the cached window.
        val notReached = priorSportsStarts.filter { (channelId, priorStarts) ->
            priorStarts.size > (reachedSportsStarts[channelId]?.size ?: 0)
        }
        // All needed channels are fetched in one lookup. Adult channels are dropped here, so none
        // of their entries are added.
        val rawChannels = viewModel.iptvRepository.pagedChannelsByIds(
            rawProgrammesByChannel.keys union fallbackByChannel.keys union notReached.keys,
        ).filterNot { raw ->
            enrichForFastStartup(raw, 0).isAdult
        }
        rawChannels.forEach { channel ->
            rawProgrammesByChannel[channel.id].orEmpty().forEach { (programme, metadata) ->
                matcher.add(metadata.sport, metadata.identity, programme, channel, metadata.competition)
            }
        }
        // Channel-only entries are added after the full events of the same chunk.
        rawChannels.forEach { channel ->
            fallbackByChannel[channel.id].orEmpty().forEach { (programme, sport) ->
                matcher.addChannelOnly(sport, programme, channel)
            }
        }
        // Reached starts are passed along with the channels whose prior starts were not all found
        // in the cached window.
        accumulateSportsGuideEvents(
            channels = rawChannels.filter { it.id in notReached.keys },
            guide = guide,
            scanNowMillis = scanNow,
            onto = matcher,
            sportsProgrammeResolver = sportsProgrammeResolver,
            cachedSportsProgrammeContinuations = reachedSportsStarts,
        )
    }
    // Events are read once after every chunk, so matching spans chunk boundaries.
    val result = matcher.events()
    val perfMs = SystemClock.elapsedRealtime() - perfStart
    System.err.println("[Sports-Scan] candidates=${candidateIds.size} events=${result.size} elapsed=${perfMs}ms")
    return result
}
