package com.zenvaria.tv.data.model

/** A stream provider as the source list shows it. */
data class StreamProviderItem(val type: StreamIntegrationType)
