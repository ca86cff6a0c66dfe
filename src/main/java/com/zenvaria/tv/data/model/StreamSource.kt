package com.zenvaria.tv.data.model

/** A playable source of a title: from an IPTV source ([iptvSourceId]) or an add-on ([addonId]). */
data class StreamSource(val iptvSourceId: String? = null, val addonId: String? = null)
