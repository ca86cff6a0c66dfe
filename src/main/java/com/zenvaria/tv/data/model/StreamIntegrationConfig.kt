package com.zenvaria.tv.data.model

/** A configured stream integration. */
data class StreamIntegrationConfig(val type: StreamIntegrationType)
