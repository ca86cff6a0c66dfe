package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.ui.screens.tv.TvViewModel

/** Flips the followed state of [follow] in the sports preferences. */
internal suspend fun toggleSportsFollow(
    viewModel: TvViewModel,
    follow: SportsFollow,
) {
    // Suspending, so callers need a coroutine. Whether this follows or unfollows is decided by
    // sportsPreferences.
    viewModel.sportsPreferences.toggleFollow(follow)
}
