/*
 * Passes the next and previous addon event lists to reuseIfEqual and returns its result.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsAddonEvent

suspend fun reuseAddonEvents(
    next: List<SportsAddonEvent>,
    previous: List<SportsAddonEvent>,
) = reuseIfEqual(next, previous)
