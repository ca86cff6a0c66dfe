package com.zenvaria.tv.ui.screens.tv.live

/** The order channel up/down moves through: the guide's current list, or every channel by number. */
enum class ChannelZapOrder { GUIDE, NUMBER }
