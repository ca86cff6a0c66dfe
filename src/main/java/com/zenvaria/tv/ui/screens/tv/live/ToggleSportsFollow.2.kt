package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.ui.screens.tv.TvViewModel

/** Flips the followed state of [follow] in the sports preferences. */
internal suspend fun toggleSportsFollow(viewModel: TvViewModel, follow: SportsFollow) {
    // This is a suspend function, so it must be called from a coroutine or another suspend
    // function.
    viewModel.sportsPreferences.toggleFollow(follow)
}
