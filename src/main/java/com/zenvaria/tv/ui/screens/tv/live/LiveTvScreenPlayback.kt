/*
 * Drives live and catch-up playback of the live TV screen on one media3 player. LiveTvPlayback
 * owns the player, the network and recovery helpers and the screen's playback state holders.
 * start() registers listeners and their disposables, then watches the playing channel id, the
 * catch-up programme and two reload counters. Each change runs load, which resolves the channel
 * and its stream target, attaches per-stream listeners and hands off to prepareStream.
 * prepareStream merges headers, builds the DRM and live configuration, records the lastPrepared*
 * values and gives the media source to the player. playAddonSource turns an add-on sports stream
 * into a channel and tunes to it, and stop() disposes the per-stream clean-up first, then the
 * screen's.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvDrmInfo
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.MediaItem as CatalogItem
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonStream
import com.zenvaria.tv.network.IptvHttpClient
import com.zenvaria.tv.network.IptvPlaybackConnections
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import com.zenvaria.tv.ui.screens.tv.live.aisubs.LiveSubtitleSession
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** How far behind the live edge live items play. */
private const val LIVE_TARGET_OFFSET_MS = 10_000L

/**
 * Matches case-insensitively and accepts either the short name or the reverse-domain identifier,
 * so "Widevine" and "com.widevine.alpha" give the same UUID; any other name gives null, which
 * prepareStream reports as an error diagnostic.
 */
private fun drmSchemeUuid(scheme: String) = when (scheme.lowercase()) {
    "widevine", "com.widevine.alpha" -> C.WIDEVINE_UUID
    "playready", "com.microsoft.playready" -> C.PLAYREADY_UUID
    "clearkey", "org.w3.clearkey" -> C.CLEARKEY_UUID
    else -> null
}

/**
 * Prepares [url] on the player for the playing channel and plays it when [autoPlay]. The item's
 * media id is the playing channel's id; the stream is read through [iptvHttpClient] with the base
 * and the stream's [requestHeaders]; DRM, a forced MIME type and the catch-up start offset
 * [initialCatchupOffsetMs] are applied. The lastPrepared* holders record what was prepared, for
 * retries and reopens. A stream of another channel than the player holds starts the retry counts,
 * the diagnostic and the gate's account afresh. Nothing is opened while playback is in the
 * background or hidden. Unless [preserveSessionSubtitle], the AI subtitle session follows the new
 * stream.
 */
internal fun prepareStream(
    baseRequestHeaders: Map<String, String>,
    exoPlayer: ExoPlayer,
    catchupUrlAnchorOffsetMs: Long,
    liveStreamGate: LiveTvStreamGate,
    iptvHttpClient: IptvHttpClient,
    liveAiSession: LiveSubtitleSession,
    context: Context,
    playingChannel: EnrichedChannel?,
    playbackForeground: MutableState<Boolean>,
    sportsHiddenPlayback: State<Boolean>,
    lastPreparedStreamUrl: MutableState<String?>,
    playingChannelId: MutableState<String?>,
    lastPreparedIsHls: MutableState<Boolean>,
    lastPreparedHeaders: MutableState<Map<String, String>>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    lastPreparedCatchupOffsetMs: MutableLongState,
    playerIsBuffering: MutableState<Boolean>,
    liveAccountBusy: MutableState<LiveAccountBusy?>,
    liveReadySinceMs: MutableState<Long?>,
    lastPreparedMimeType: MutableState<String?>,
    playerRetryCount: MutableIntState,
    liveEofRestarts: MutableIntState,
    playbackDiagnostic: MutableState<PlaybackDiagnostic?>,
    catchupPlaybackOffsetMs: MutableLongState,
    url: String,
    isHls: Boolean,
    requestHeaders: Map<String, String>,
    preserveSessionSubtitle: Boolean = false,
    initialCatchupOffsetMs: Long = 0L,
    drmInfo: IptvDrmInfo? = null,
    autoPlay: Boolean = false,
    mimeTypeOverride: String? = null,
) {
    // Returning here leaves the player and every lastPrepared holder untouched, so the stream must
    // be prepared again once playback is in front and shown.
    if (!playbackForeground.value || sportsHiddenPlayback.value) return
    // The media id falls back to the playing channel's id, and to an empty string when neither is
    // set.
    val channelId = playingChannelId.value ?: playingChannel?.id.orEmpty()
    // The stream's own headers are added last, so on a clashing key such as "User-Agent" the
    // stream's value wins; these merged headers go to both licence requests and data sources,
    // while lastPreparedHeaders keeps only the stream's own.
    val headers = baseRequestHeaders + requestHeaders
    val drm = drmInfo?.let { info ->
        val scheme = drmSchemeUuid(info.scheme) ?: run {
            // An unknown scheme ends the whole call through the inline let and run, before any
            // counter is reset or any value recorded, so the player keeps whatever it held.
            playbackDiagnostic.value = PlaybackDiagnostic(
                context.getString(R.string.live_diag_playback_failed),
                "Unsupported DRM scheme ${info.scheme}",
                PlaybackDiagnosticSeverity.Error,
            )
            return
        }
        MediaItem.DrmConfiguration.Builder(scheme).setLicenseUri(info.licenseUrl).setLicenseRequestHeaders(headers).build()
    }
    // The player's current media id tells a new channel from a retry or reopen of the same one;
    // only a new channel clears the retry and EOF counts, the ready time and the diagnostic, e.g.
    // a retry of the same channel keeps playerRetryCount at 2.
    if (exoPlayer.currentMediaItem?.mediaId != channelId) {
        playerRetryCount.intValue = 0
        liveEofRestarts.intValue = 0
        liveReadySinceMs.value = null
        playbackDiagnostic.value = null
        liveStreamGate.open(playingChannel?.source)
    }
    // The busy state is cleared on every preparation, whether or not the channel changed.
    liveAccountBusy.value = null
    val isCatchup = playingCatchupProgram.value != null
    // The MIME override wins over the HLS flag, and with neither the player infers the type;
    // catch-up items get an unset live configuration, so only live items aim at 10 s behind the
    // live edge.
    val item = MediaItem.Builder()
        .setMediaId(channelId)
        .setUri(url)
        .setMimeType(mimeTypeOverride ?: if (isHls) MimeTypes.APPLICATION_M3U8 else null)
        .setDrmConfiguration(drm)
        .setLiveConfiguration(
            if (isCatchup) MediaItem.LiveConfiguration.UNSET
            else MediaItem.LiveConfiguration.Builder().setTargetOffsetMs(LIVE_TARGET_OFFSET_MS).build(),
        )
        .build()
    // The raw override is recorded, not the HLS MIME type derived from isHls, so a reopen through
    // these holders rebuilds the same choice.
    lastPreparedStreamUrl.value = url
    lastPreparedIsHls.value = isHls
    lastPreparedHeaders.value = requestHeaders
    lastPreparedMimeType.value = mimeTypeOverride
    lastPreparedCatchupOffsetMs.longValue = initialCatchupOffsetMs
    // The shown catch-up position is the minute anchor plus the start offset within it, e.g.
    // 60_000 + 25_000 = 85_000 ms; live playback leaves the holder unchanged.
    if (isCatchup) catchupPlaybackOffsetMs.longValue = catchupUrlAnchorOffsetMs + initialCatchupOffsetMs
    // Buffering is marked before the player has reported any state.
    playerIsBuffering.value = true
    // The subtitle session is told whether the stream carries DRM.
    if (!preserveSessionSubtitle) liveAiSession.attach(url, drmProtected = drmInfo != null)
    // Only the redacted form of the URL reaches the log.
    System.err.println("[IPTV] Preparing channel=$channelId hls=$isHls url=${redactPlaybackUrl(url)}")
    LiveTvPerf.start()
    // The data sources carry the merged headers, and the HLS flag is passed on to the client's
    // factory.
    val dataSources = iptvHttpClient.dataSourceFactory(headers, expectHls = isHls)
    // The start position is the offset inside the catch-up URL; load passes 0 for live channels.
    exoPlayer.setMediaSource(DefaultMediaSourceFactory(dataSources).createMediaSource(item), initialCatchupOffsetMs)
    exoPlayer.prepare()
    // Without autoPlay the player's play/pause intent is left as it was.
    if (autoPlay) exoPlayer.playWhenReady = true
}

/**
 * Plays [stream] of the add-on [event] as the playing channel: a channel made of the stream's URL
 * and headers under the event's title, which the player then prepares like any other. Programme
 * actions close, catch-up and the sports failover end, and the player goes fullscreen with the
 * HUD shown; the channel is remembered for the category.
 */
internal fun playAddonSource(
    sportsAddonInstallations: List<Addon>,
    context: Context,
    retainedPlayingChannel: MutableState<EnrichedChannel?>,
    viewModel: TvViewModel,
    rememberedChannelByCategory: MutableMap<String, String>,
    categoryScope: String,
    sportsFailover: MutableState<SportsFailover?>,
    programActionLookupJob: Array<Job?>,
    programActionLookupGuard: EpgVodLookupGuard,
    programActionDialog: MutableState<ProgramActionData?>,
    programActionVodMatch: MutableState<CatalogItem?>,
    programActionLookupInProgress: MutableState<Boolean>,
    lastGuideUserNavigationAt: MutableLongState,
    playingChannelId: MutableState<String?>,
    focusedChannelId: MutableState<String?>,
    epgPrefetchAnchorId: MutableState<String?>,
    playingCatchupProgram: MutableState<IptvProgram?>,
    catchupPlaybackOffsetMs: MutableLongState,
    fullscreenGuideOpen: MutableState<Boolean>,
    isFullScreen: MutableState<Boolean>,
    hudPokeSignal: MutableState<Int>,
    event: SportsAddonEvent,
    stream: SportsAddonStream,
) {
    // The id joins the event key with the hex hash of the stream URL, so the same stream of one
    // event yields the same id each time and different URLs differ unless their hashes collide.
    val id = "addon:${event.key}:${Integer.toHexString(stream.url.hashCode())}"
    // With a stream title the name becomes "<event title> (<stream title>)", otherwise just the
    // event title; the group is the competition, else the sport, else empty.
    val name = stream.title?.let { "${event.title} ($it)" } ?: event.title
    val source = IptvChannel(id, name, event.competition ?: event.sport.orEmpty(), stream.url, requestHeaders = stream.headers.orEmpty())
    // Any pending programme-action lookup and its dialog are dropped before the channel changes.
    dropProgramActionLookup(
        programActionLookupJob, programActionLookupGuard, programActionDialog, programActionVodMatch,
        programActionLookupInProgress,
    )
    // The sports failover is cleared so it does not switch away from the stream just chosen.
    sportsFailover.value = null
    // The add-on channel gets number 0 and is never marked adult.
    val channel = EnrichedChannel(id, source, number = 0, isAdult = false)
    retainedPlayingChannel.value = channel
    tuneChannel(
        rememberedChannelByCategory, categoryScope, lastGuideUserNavigationAt, playingChannelId, focusedChannelId,
        epgPrefetchAnchorId, playingCatchupProgram, catchupPlaybackOffsetMs, fullscreenGuideOpen, channel,
    )
    isFullScreen.value = true
    // Incrementing always changes the value, so HUD observers react even when fullscreen was
    // already on.
    hudPokeSignal.value++
}

/** Keeps the view model told whether live TV is playing. */
internal class LiveTvUsageListener(private val viewModel: TvViewModel) : Player.Listener {
    /**
     * Every change of the player's playing state is forwarded, in both directions.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        viewModel.setLiveTvPlaybackActive(isPlaying)
    }
}

/** Copies the player's play/pause intent into the screen's holder. */
internal class LivePlayWhenReadyListener(private val playerPlayWhenReady: MutableState<Boolean>) : Player.Listener {
    /**
     * The reason of the change is ignored; only the new intent is kept.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        playerPlayWhenReady.value = playWhenReady
    }
}

/**
 * The screen's player (the media3 player, built here) and its playback state. [start] attaches the
 * listeners and follows the playing channel, the catch-up programme and the reload signals,
 * preparing each stream; [cleanups] are what the screen disposes when it leaves ([stop]).
 */
internal class LiveTvPlayback(private val screen: LiveTvScreen) {
    private val context = screen.context
    private val viewModel = screen.viewModel
    private val scope = screen.coroutineScope

    /**
     * The player is built with default settings when this object is created.
     */
    val exoPlayer: ExoPlayer = ExoPlayer.Builder(context).build()
    val iptvHttpClient = IptvHttpClient()
    /**
     * The gate receives the repository's per-source stream policy lookup and shares the HTTP
     * client with playback.
     */
    val liveStreamGate = LiveTvStreamGate(scope, viewModel.iptvRepository::streamPolicyFor, iptvHttpClient)
    /**
     * The key is read from private preferences each time the session asks for it, giving null when
     * none is stored.
     */
    val liveAiSession = LiveSubtitleSession {
        context.getSharedPreferences("live_ai_subs", Context.MODE_PRIVATE).getString("api_key", null)
    }
    /**
     * Failover candidates come from the failing source enriched with number 0, filtered against
     * the hidden and restricted groups as they stand when failover runs.
     */
    private val sourceFailover = LiveSourceFailover { source ->
        failoverCopies(enrich(source, 0), viewModel, screen.hiddenGroupSet.value, screen.restrictedGroupSet.value)
    }
    /**
     * Live-window and stall recovery each keep their own budget, so using up one does not block
     * the other.
     */
    private val liveWindowRecovery = LiveRecoveryBudget(LiveWindowRecovery)
    private val stallRecovery = LiveRecoveryBudget(StallRecovery)
    private val liveNetwork = IptvNetworkWatch()
    /**
     * Every request carries the app name as User-Agent unless the stream's headers set their own.
     */
    private val baseRequestHeaders = mapOf("User-Agent" to context.getString(R.string.app_name))
    /**
     * A shared reference, so load and the per-stream listener see and cancel the same pending
     * retry job.
     */
    private val retryJob = Ref.ObjectRef<Job?>()

    /** The playing channel as prepared (a store channel, a variant or an add-on stream). */
    val playingChannel = mutableStateOf<EnrichedChannel?>(null)
    val playingCatchupProgram = mutableStateOf<IptvProgram?>(null)
    val catchupPlaybackOffsetMs = mutableLongStateOf(0L)
    val catchupReloadSignal = mutableIntStateOf(0)
    val liveRetuneSignal = mutableIntStateOf(0)
    val pendingCatchupSeekReopenMs = mutableStateOf<Long?>(null)
    val playerPositionMs = mutableLongStateOf(0L)
    val playerPlayWhenReady = mutableStateOf(false)
    val playerIsBuffering = mutableStateOf(false)
    val playbackDiagnostic = mutableStateOf<PlaybackDiagnostic?>(null)
    val liveAccountBusy = mutableStateOf<LiveAccountBusy?>(null)
    val playbackForeground = mutableStateOf(true)
    val sportsHiddenPlayback = mutableStateOf(false)
    val liveAiRestartRequest = mutableIntStateOf(0)
    val streamStats = mutableStateOf(LiveStreamTechInfo())
    val liveTracks = mutableStateOf(Tracks.EMPTY)
    val liveAudioChoices = mutableStateMapOf<String, String>()
    val liveSubtitleChoices = mutableStateMapOf<String, String>()
    val subtitleDefault = mutableStateOf(LiveSubtitleDefault.Off)
    val preferredAudioLanguage = mutableStateOf("")
    val lastPreparedStreamUrl = mutableStateOf<String?>(null)
    val lastPreparedIsHls = mutableStateOf(false)
    val lastPreparedHeaders = mutableStateOf<Map<String, String>>(emptyMap())
    val lastPreparedCatchupOffsetMs = mutableLongStateOf(0L)
    val lastPreparedMimeType = mutableStateOf<String?>(null)
    val liveReadySinceMs = mutableStateOf<Long?>(null)
    val playerRetryCount = mutableIntStateOf(0)
    val liveEofRestarts = mutableIntStateOf(0)
    val pendingPlaybackRetry = mutableStateOf<Job?>(null)

    /**
     * The whole-minute part of the catch-up offset that the current URL starts at; the position
     * poll adds it to the player's own position.
     */
    private var anchorOffsetMs = 0L
    /**
     * Replaced for each stream by attachStreamListeners; cleanupList is filled once by start.
     */
    private var streamCleanup: DisposableEffectResult? = null
    private val cleanupList = ArrayList<DisposableEffectResult>()

    /** The clean-ups of the playing stream's listeners and of the screen's playback, in order. */
    val cleanups: List<DisposableEffectResult> get() = listOfNotNull(streamCleanup) + cleanupList

    /**
     * Each call adds the listeners and launches the collectors again, so it belongs once per
     * screen, before stop.
     */
    fun start() {
        val quality = LivePlaybackQualityListener(streamStats)
        val reset = LiveTvResetListener(streamStats)
        val playWhenReady = LivePlayWhenReadyListener(playerPlayWhenReady)
        listOf(quality, reset, playWhenReady).forEach(exoPlayer::addListener)
        cleanupList += listOf(
            LivePlaybackQualityDisposable(exoPlayer, quality, reset),
            LivePlayerListenerDisposable(exoPlayer, playWhenReady),
            LiveSubtitleSessionDisposable(liveAiSession),
            LiveTvPlaybackActiveDisposable(viewModel),
            LivePlayerDisposable(exoPlayer, liveStreamGate, IptvPlaybackConnections, iptvHttpClient),
        )
        scope.launch {
            // The two signals are counters, so bumping either reloads the same channel;
            // collectLatest cancels a load still resolving when a newer change arrives, and the
            // current values are read again from state.
            snapshotFlow {
                listOf(screen.playingChannelId.value, playingCatchupProgram.value, catchupReloadSignal.intValue, liveRetuneSignal.intValue)
            }.collectLatest { load(screen.playingChannelId.value, playingCatchupProgram.value) }
        }
        scope.launch {
            // Plain collect lets every restart request run in turn rather than cancelling the
            // previous one.
            snapshotFlow { liveAiRestartRequest.intValue }.collect {
                liveAiRestart(
                    liveStreamGate, scope, liveAiRestartRequest, lastPreparedStreamUrl, playingChannel.value, lastPreparedIsHls,
                    lastPreparedHeaders, lastPreparedMimeType, baseRequestHeaders, exoPlayer, anchorOffsetMs, iptvHttpClient,
                    liveAiSession, context, playbackForeground, sportsHiddenPlayback, screen.playingChannelId, playingCatchupProgram,
                    lastPreparedCatchupOffsetMs, playerIsBuffering, liveAccountBusy, liveReadySinceMs, playerRetryCount,
                    liveEofRestarts, playbackDiagnostic, catchupPlaybackOffsetMs,
                )
            }
        }
        scope.launch { liveAiSession.status.collect(LiveAiSubsStatusCollector(context)) }
        scope.launch {
            // Polls every 500 ms until the screen's scope is cancelled, e.g. anchor 60_000 and
            // player position 4_000 give 64_000.
            while (true) {
                delay(500)
                playerPositionMs.longValue = anchorOffsetMs + exoPlayer.currentPosition
            }
        }
    }

    /** Resolves and prepares the playing channel's stream, or its catch-up at the current offset. */
    private suspend fun load(id: String?, program: IptvProgram?) {
        // The pending retry of the previous stream is cancelled first so it cannot prepare over
        // the new one.
        retryJob.element?.cancel()
        // No playing id means nothing to play: the channel is cleared and the player stopped.
        if (id == null) {
            playingChannel.value = null
            exoPlayer.stop()
            return
        }
        // The current channel is kept when its id still matches, which keeps add-on and variant
        // channels, then the visible index, then hydration; with none found load returns and
        // leaves the state as it was.
        val channel = playingChannel.value?.takeIf { it.id == id }
            ?: screen.visibleEnrichedState.value.index.byId[id]
            ?: hydrateChannel(viewModel, id)?.let { enrich(it, 0) }
            ?: return
        playingChannel.value = channel
        val offset = if (program != null) catchupPlaybackOffsetMs.longValue else 0L
        // The catch-up URL starts on the whole minute: the player starts at the rest within it.
        val anchor = if (program != null) offset - (program.startUtcMillis + offset) % 60_000L else 0L
        // Worked example: with programme start ≡ 30_000 mod 60_000 and offset 100_000, (30_000 +
        // 100_000) % 60_000 = 10_000, so the anchor is 90_000, the URL starts at a whole minute
        // and the player starts 10_000 into it.
        val target = try {
            if (program == null) resolveChannelPlaybackTarget(viewModel, channel.source)
            else viewModel.resolvePlayableStreamUrl(channel.source, shiftedForCatchup(program, anchor))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure becomes an error diagnostic, with the catch-up text when a
            // programme was requested, and nothing is prepared.
            playbackDiagnostic.value = PlaybackDiagnostic(
                context.getString(if (program != null) R.string.live_diag_catchup_unavailable else R.string.live_diag_playback_failed),
                e.message ?: e.toString(),
                PlaybackDiagnosticSeverity.Error,
            )
            return
        }
        // The playing id may have changed while the target was resolved; a stale result is
        // dropped.
        if (screen.playingChannelId.value != id) return
        // The listeners are attached before preparation so they see every event of the new stream.
        attachStreamListeners(channel, target.url, anchor)
        // Only the requested offset minus the anchor goes to the player, 0 for live channels.
        prepareStream(
            baseRequestHeaders, exoPlayer, anchor, liveStreamGate, iptvHttpClient,
            liveAiSession, context, channel, playbackForeground, sportsHiddenPlayback,
            lastPreparedStreamUrl, screen.playingChannelId, lastPreparedIsHls, lastPreparedHeaders,
            playingCatchupProgram, lastPreparedCatchupOffsetMs, playerIsBuffering, liveAccountBusy,
            liveReadySinceMs, lastPreparedMimeType, playerRetryCount, liveEofRestarts, playbackDiagnostic,
            catchupPlaybackOffsetMs,
            url = target.url,
            isHls = target.isHls,
            requestHeaders = channel.source.requestHeaders,
            initialCatchupOffsetMs = offset - anchor,
            drmInfo = channel.source.drmInfo,
            autoPlay = true,
            mimeTypeOverride = target.mimeType,
        )
    }

    /** The error listener holds the stream's URL, anchor and channel, so each stream gets its own. */
    private fun attachStreamListeners(channel: EnrichedChannel, streamUrl: String, anchor: Long) {
        // The previous stream's listeners are disposed first, so only one set is attached at a
        // time.
        streamCleanup?.dispose()
        // Stored for the position poll, which adds it to the player's position.
        anchorOffsetMs = anchor
        val listener = LiveTvPlayerListener(
            sourceFailover, exoPlayer, liveStreamGate, playerIsBuffering, playbackDiagnostic, pendingCatchupSeekReopenMs,
            liveReadySinceMs, playingCatchupProgram, retryJob, viewModel, streamUrl, anchor, scope, liveWindowRecovery,
            stallRecovery, liveNetwork, channel, playbackForeground, sportsHiddenPlayback, catchupPlaybackOffsetMs,
            playerPositionMs, lastPreparedStreamUrl, catchupReloadSignal, lastPreparedIsHls, screen.playingChannelId,
            lastPreparedHeaders, baseRequestHeaders, iptvHttpClient, liveAiSession, context, lastPreparedCatchupOffsetMs,
            liveAccountBusy, lastPreparedMimeType, playerRetryCount, liveEofRestarts, pendingPlaybackRetry,
            screen.playingChannelId, liveSubtitleChoices, subtitleDefault, liveAudioChoices, preferredAudioLanguage, liveTracks,
        )
        val usage = LiveTvUsageListener(viewModel)
        exoPlayer.addListener(listener)
        exoPlayer.addListener(usage)
        // The next stream or stop disposes this clean-up together with the shared retry job.
        streamCleanup = LivePlayerRetryDisposable(retryJob, exoPlayer, listener, usage)
    }

    /**
     * The per-stream clean-up runs before the screen's, and both are cleared afterwards, so a
     * second stop disposes nothing again.
     */
    fun stop() {
        cleanups.forEach { it.dispose() }
        streamCleanup = null
        cleanupList.clear()
    }
}
