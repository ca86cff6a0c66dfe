package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel

/** One tile of the multiview grid: a channel and the event it was added for. */
data class MultiviewTile(val channel: IptvChannel, val title: String)
