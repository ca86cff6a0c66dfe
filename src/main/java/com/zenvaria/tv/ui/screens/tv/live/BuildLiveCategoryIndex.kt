/*
 * Passes the enriched channels and hidden groups straight to buildCategoryIndex for the category
 * index.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal fun buildLiveCategoryIndex(
    enriched: List<EnrichedChannel>,
    hiddenGroupSet: Set<String>,
): LiveCategoryIndex = buildCategoryIndex(enriched, hiddenGroupSet)
