/*
 * Loads a home-server catalog page through a copy of the catalog with its source URL replaced, so
 * the original catalog stays unchanged.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig

internal suspend fun MediaRepository.loadDelegatedHomeServerPage(
    sourceCatalog: CatalogConfig,
    sourceUrl: String,
    offset: Int,
    limit: Int,
): MediaRepository.CategoryPageResult {
    val effective = sourceCatalog.copy(sourceUrl = sourceUrl)
    return loadHomeServerCatalogPage(effective, offset, limit)
}
