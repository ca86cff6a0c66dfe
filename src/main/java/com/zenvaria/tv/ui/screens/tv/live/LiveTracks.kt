package com.zenvaria.tv.ui.screens.tv.live

import androidx.media3.common.C
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.ExoPlayer
import java.util.Locale

/** Key of the subtitle option that turns subtitles off. */
internal const val LIVE_SUBTITLES_OFF = "off"

/** Language key of tracks that name none. */
private const val UNDETERMINED_LANGUAGE = "und"

/** One audio or subtitle choice: [key] is what a channel remembers (a language, or off). */
internal data class LiveTrackOption(val key: String, val label: String, val selected: Boolean)

private fun options(tracks: Tracks, type: Int): List<LiveTrackOption> =
    tracks.groups.filter { it.type == type }
        .flatMap { g -> (0 until g.length).map { g.getTrackFormat(it) to g.isTrackSelected(it) } }
        .groupBy { (format, _) -> format.language ?: UNDETERMINED_LANGUAGE }
        .map { (language, list) ->
            val label = list.firstNotNullOfOrNull { it.first.label } ?: Locale.forLanguageTag(language).displayLanguage.ifEmpty { language }
            LiveTrackOption(language, label, list.any { it.second })
        }

/** The stream's audio languages, the selected one marked. */
internal fun liveAudioOptions(tracks: Tracks): List<LiveTrackOption> = options(tracks, C.TRACK_TYPE_AUDIO)

/** Off (named [offLabel], selected when no subtitle is) and the stream's subtitle languages. */
internal fun liveSubtitleOptions(tracks: Tracks, offLabel: String): List<LiveTrackOption> {
    val languages = options(tracks, C.TRACK_TYPE_TEXT)
    return listOf(LiveTrackOption(LIVE_SUBTITLES_OFF, offLabel, languages.none { it.selected })) + languages
}

private fun ExoPlayer.updateTracks(change: TrackSelectionParameters.Builder.() -> Unit) {
    trackSelectionParameters = trackSelectionParameters.buildUpon().apply(change).build()
}

/** Plays the audio language [key]. */
internal fun applyLiveAudioChoice(exoPlayer: ExoPlayer, key: String) =
    exoPlayer.updateTracks { clearOverridesOfType(C.TRACK_TYPE_AUDIO).setPreferredAudioLanguage(key) }

/** Shows subtitles in the language [key], or none for [LIVE_SUBTITLES_OFF]. */
internal fun applyLiveSubtitleChoice(exoPlayer: ExoPlayer, key: String) = exoPlayer.updateTracks {
    clearOverridesOfType(C.TRACK_TYPE_TEXT)
    setTrackTypeDisabled(C.TRACK_TYPE_TEXT, key == LIVE_SUBTITLES_OFF)
    setPreferredTextLanguage(key.takeUnless { it == LIVE_SUBTITLES_OFF })
}

/** Back to the preferred audio language [lang] (blank: the stream's default). */
internal fun resetLiveAudioChoice(exoPlayer: ExoPlayer, lang: String) =
    exoPlayer.updateTracks { clearOverridesOfType(C.TRACK_TYPE_AUDIO).setPreferredAudioLanguage(lang.ifBlank { null }) }

/** Back to the default subtitle mode: off, or subtitles in the device language when offered. */
internal fun resetLiveSubtitleChoice(exoPlayer: ExoPlayer, default: LiveSubtitleDefault) =
    applyLiveSubtitleChoice(exoPlayer, if (default == LiveSubtitleDefault.Off) LIVE_SUBTITLES_OFF else Locale.getDefault().language)
