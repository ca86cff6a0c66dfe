/*
 * Checks an item against a client filter using only its availableOn setting.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaItem

private suspend fun MediaRepository.passesFilter(
    item: MediaItem,
    filter: ClientCatalogFilter
): Boolean = passesAvailabilityFilter(item, filter.availableOn)
