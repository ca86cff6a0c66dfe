package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import unnamed.ga5

/**
 * Only Trakt and MDBList sources yield refs. Every other source type returns null rather than an
 * empty list.
 */
private suspend fun MediaRepository.loadExternalListRefs(
    catalog: CatalogConfig
): List<ga5>? = when (catalog.sourceType) {
    CatalogSourceType.TRAKT -> loadTraktCatalogRefs(catalog.sourceUrl, catalog.sourceRef)
    CatalogSourceType.MDBLIST -> loadMdblistCatalogRefs(catalog.sourceUrl, catalog.sourceRef)
    else -> null
}
