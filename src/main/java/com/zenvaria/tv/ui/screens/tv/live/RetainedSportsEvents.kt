/*
 * Orders the fresh events via retainSportsEventOrder against the previous list, then passes both
 * to reuseIfEqual.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal suspend fun retainedSportsEvents(
    previousEvents: List<SportsGuideEvent>,
    result: List<SportsGuideEvent>,
): List<SportsGuideEvent> {
    return reuseIfEqual(
        incoming = retainSportsEventOrder(previousEvents, result),
        previous = previousEvents,
    )
}
