package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsGameDetails
import com.zenvaria.tv.data.repository.IptvPlaybackTarget
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.SportsAddonRepository
import com.zenvaria.tv.data.repository.SportsMetadataRepository
import com.zenvaria.tv.data.repository.SportsPreferences
import com.zenvaria.tv.data.repository.isHlsStreamUrl
import com.zenvaria.tv.ui.screens.tv.live.SportsScanResult
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Holds the Live TV state; [clear] ends its work. */
class TvViewModel(val iptvRepository: IptvRepository) {
    private val state = MutableStateFlow(TvUiState(config = iptvRepository.config()))
    val uiState: StateFlow<TvUiState> = state

    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Loads the saved account's channels and guide; a failure keeps the last snapshot. */
    fun refresh(): Job = scope.launch {
        state.update { it.copy(config = iptvRepository.config(), error = null) }
        try {
            val snapshot = iptvRepository.loadSnapshot()
            state.update { it.copy(snapshot = snapshot) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            state.update { it.copy(error = e.message ?: e.toString()) }
        }
    }

    fun toggleFavorite(channelId: String) {
        iptvRepository.toggleFavoriteChannel(channelId)
        state.update { it.copy(snapshot = it.snapshot.copy(favoriteChannels = iptvRepository.favoriteChannels())) }
    }

    fun clear() = scope.cancel()

    private val rememberedHls = ConcurrentHashMap<Pair<String, Map<String, String>>, String>()
    private val playbackActive = MutableStateFlow(false)

    /** Live TV is playing on screen. */
    val liveTvPlaybackActive: StateFlow<Boolean> = playbackActive

    fun setLiveTvPlaybackActive(active: Boolean) {
        playbackActive.value = active
    }

    /** Remembers that [sourceUrl], asked with [requestHeaders], plays as HLS at [playableStreamUrl]. */
    fun rememberPlaybackHls(playableStreamUrl: String, requestHeaders: Map<String, String>, sourceUrl: String) {
        rememberedHls[sourceUrl to requestHeaders] = playableStreamUrl
    }

    /**
     * The stream to play for [channel] (its backup copy after a failover) or, with [program], its
     * catch-up URL number [catchupAttempt]. A URL known to play as HLS does so unless [refresh]
     * asks to resolve afresh. With [allowProviderHost] the provider is asked (redirects, content
     * type); otherwise the URL is judged by its form.
     */
    suspend fun resolvePlayableStreamUrl(
        channel: IptvChannel,
        program: IptvProgram? = null,
        allowProviderHost: Boolean = false,
        catchupAttempt: Int = 0,
        refresh: Boolean = false,
    ): IptvPlaybackTarget {
        val source = iptvRepository.playbackBackup(channel.id) ?: channel
        val url = if (program == null) source.streamUrl else {
            iptvRepository.getCatchupUrlCandidates(source, program).getOrNull(catchupAttempt)
                ?: throw IOException("No catch-up stream for ${channel.name}")
        }
        if (!refresh) rememberedHls[url to source.requestHeaders]?.let { return IptvPlaybackTarget(it, isHls = true) }
        return if (allowProviderHost) iptvRepository.probeStream(url, source.requestHeaders)
        else IptvPlaybackTarget(url, isHlsStreamUrl(url))
    }


    val sportsPreferences = SportsPreferences(iptvRepository.sportsContext)
    val sportsAddonRepository = SportsAddonRepository(iptvRepository.sportsContext)
    private val sportsMetadata = SportsMetadataRepository()
    private val cachedSportsSchedule = MutableStateFlow<SportsScanResult?>(null)

    /** The last finished sports scan, kept while the screen comes and goes. */
    val sportsSchedule: StateFlow<SportsScanResult?> = cachedSportsSchedule

    fun setCachedSportsSchedule(result: SportsScanResult) {
        cachedSportsSchedule.value = result
    }

    suspend fun loadSportsGameDetails(eventId: String): SportsGameDetails = sportsMetadata.gameDetails(eventId)

    /** The fixtures of [day] (`yyyy-MM-dd`, UTC) with their artwork and broadcasters. */
    suspend fun loadSportsMetadataDay(day: String): List<SportsEventArtwork> = sportsMetadata.fixturesOfDay(day)
}
