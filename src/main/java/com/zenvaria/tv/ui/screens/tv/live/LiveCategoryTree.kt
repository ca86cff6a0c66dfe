package com.zenvaria.tv.ui.screens.tv.live

/**
 * The category list: the [top] entries (`all`, `fav`, `recent`), then the playlist groups, the
 * [global] ones and the [hidden] ones.
 */
data class LiveCategoryTree(
    val top: List<LiveCategory>,
    val global: LiveCategorySection,
    val hidden: LiveCategorySection,
)

data class LiveCategorySection(val categories: List<LiveCategory>)

/** A group's [id] is `grp:<group key>` (see PlaylistGroupKey); top entries have no playlist. */
data class LiveCategory(val id: String, val playlistId: String?, val count: Int)
