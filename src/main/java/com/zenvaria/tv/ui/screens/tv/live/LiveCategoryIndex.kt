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
    /** `all`, `fav` and `recent` (in the order of the given ids), else the group's channels. */
    fun channelsFor(categoryId: String, favorites: Collection<String>, recents: Collection<String>): List<EnrichedChannel> =
        when (categoryId) {
            "all" -> visible
            "fav" -> favorites.mapNotNull { byId[it] }
            "recent" -> recents.mapNotNull { byId[it] }
            else -> byCategory[categoryId].orEmpty()
        }
}
