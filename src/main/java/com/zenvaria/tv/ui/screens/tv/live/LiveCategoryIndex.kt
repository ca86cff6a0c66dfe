package com.zenvaria.tv.ui.screens.tv.live

/**
 * The screen's channels by category: [byId] and [visible] hold the channels outside hidden groups,
 * [byCategory] every group's channels under its `grp:` id, hidden groups included.
 */
class LiveCategoryIndex(
    val byId: Map<String, EnrichedChannel>,
    val visible: List<EnrichedChannel>,
    val byCategory: Map<String, List<EnrichedChannel>>,
) {
    /** `all`, `fav` and `recent` (the given ids in order, adult ones left out), else the group's channels. */
    fun channelsFor(categoryId: String, favorites: Collection<String>, recents: Collection<String>): List<EnrichedChannel> =
        when (categoryId) {
            "all" -> visible
            "fav" -> favorites.mapNotNull { byId[it] }.filterNot { it.isAdult }
            "recent" -> recents.mapNotNull { byId[it] }.filterNot { it.isAdult }
            else -> byCategory[categoryId].orEmpty()
        }
}
