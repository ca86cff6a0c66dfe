package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

/**
 * Post-hydration predicate: checks the item against the filter's availability setting
 * ([ClientCatalogFilter.availableOn]).
 */
internal suspend fun MediaRepository.passesExtraPredicate(
    item: MediaItem,
    filter: ClientCatalogFilter
): Boolean = passesAvailabilityFilter(item, filter.availableOn)
