package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.httpGetJson
import com.zenvaria.tv.data.api.serviceUrl
import com.zenvaria.tv.data.model.MediaType

/**
 * The WeTrakr recommendations service (base URL setting `zenvaria.wetrakr.url`). It is connected
 * once the account is linked and [accessToken] is set.
 */
class WeTrakrLists(private val baseUrl: String = serviceUrl("wetrakr", 17606)) {
    @Volatile var accessToken: String? = null

    fun isConnected(): Boolean = !accessToken.isNullOrBlank()

    /** TMDB ids recommended to the account for [type], best first. */
    suspend fun recommended(type: MediaType): List<Long> {
        val kind = if (type == MediaType.MOVIE) "movies" else "shows"
        return httpGetJson<LongArray>("$baseUrl/recommendations/$kind", mapOf("Authorization" to "Bearer $accessToken")).toList()
    }
}
