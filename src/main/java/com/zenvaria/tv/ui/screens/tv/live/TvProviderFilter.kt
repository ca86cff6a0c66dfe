package com.zenvaria.tv.ui.screens.tv.live

/** A choice of the provider switcher: `source:all` or one playlist as `source:<id>`. */
data class TvProviderFilter(val id: String, val label: String)
