package com.zenvaria.tv.data.api

/** One entry of a public Trakt list (`users/<user>/lists/<slug>/items`): a movie or a show. */
data class TraktPublicListItem(
    val movie: TraktPublicListMedia? = null,
    val show: TraktPublicListMedia? = null,
)

data class TraktPublicListMedia(val title: String? = null, val year: Int? = null, val ids: TraktPublicListIds? = null)

data class TraktPublicListIds(val tmdb: Int? = null)
