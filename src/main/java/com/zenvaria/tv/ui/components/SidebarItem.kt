package com.zenvaria.tv.ui.components

/** The app's sections, in the order the top bar shows them. */
enum class SidebarItem { SEARCH, HOME, TV, WATCHLIST, NEWS, MUSIC, SETTINGS }

/**
 * The section at top-bar position [index]; with a profile, position 0 is the profile chip (null)
 * and the sections follow it.
 */
fun topBarFocusedItem(index: Int, hasProfile: Boolean): SidebarItem? =
    SidebarItem.entries.getOrNull(if (hasProfile) index - 1 else index)

/** Opens the News section through the navigation the host activity sets. */
object NewsNavigation {
    var navigate: (() -> Unit)? = null

    fun open() {
        navigate?.invoke()
    }
}

/** Opens the Music section through the navigation the host activity sets. */
object MusicNavigation {
    var navigate: (() -> Unit)? = null

    fun open() {
        navigate?.invoke()
    }
}
