/*
 * Suspends until the given Compose state reads true, then returns that true; cancellation is its
 * only other exit.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first

internal suspend fun awaitSportsWorkSlot(latestSportsSelected: State<Boolean>): Boolean =
    snapshotFlow { latestSportsSelected.value }.first { it }
