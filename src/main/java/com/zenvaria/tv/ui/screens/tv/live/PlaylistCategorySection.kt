package com.zenvaria.tv.ui.screens.tv.live

/** The categories of one playlist, as the category list shows them under its title. */
data class PlaylistCategorySection(val playlistId: String?, val title: String, val categories: List<LiveCategory>)
