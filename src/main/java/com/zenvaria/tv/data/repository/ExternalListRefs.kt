/*
 * Resolves a catalog's external list into media type and id pairs: Trakt and MDBList sources use
 * their loaders with the catalog's URL and reference, and other types give null.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaType

internal suspend fun MediaRepository.loadExternalListRefs(
    catalog: CatalogConfig
): List<Pair<MediaType, Int>>? = when (catalog.sourceType) {
    CatalogSourceType.TRAKT -> loadTraktCatalogRefs(catalog.sourceUrl, catalog.sourceRef)
    CatalogSourceType.MDBLIST -> loadMdblistCatalogRefs(catalog.sourceUrl, catalog.sourceRef)
    else -> null
}
