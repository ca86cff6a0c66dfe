package com.zenvaria.tv.music

/** An installed music add-on: the id it was installed under and the URL it is served from. */
data class MusicAddon(val id: String, val url: String)
