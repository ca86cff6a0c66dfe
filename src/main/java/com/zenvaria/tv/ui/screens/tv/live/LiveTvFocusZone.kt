package com.zenvaria.tv.ui.screens.tv.live

/** The part of the Live TV screen that holds the focus. */
enum class LiveTvFocusZone { TOPBAR, CATEGORY_LIST, CHANNEL_LIST, EPG, SPORTS, PROVIDER_SWITCHER }
