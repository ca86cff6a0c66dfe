package com.zenvaria.tv.data.repository

/** The channels an event's playback may switch between, by id, in failover order. */
data class SportsSwitchRequest(val channelIds: Collection<String>)
