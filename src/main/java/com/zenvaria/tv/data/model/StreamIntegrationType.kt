package com.zenvaria.tv.data.model

/** Where a stream provider's sources come from. */
enum class StreamIntegrationType { IPTV_VOD, ADDON, HOME_SERVER }
