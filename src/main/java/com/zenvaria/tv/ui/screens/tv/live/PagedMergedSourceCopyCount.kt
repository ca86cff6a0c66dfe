/*
 * Returns the repository's paged merged-copy count unchanged.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.repository.IptvRepository

internal fun pagedMergedSourceCopyCount(repository: IptvRepository): Int =
    repository.pagedMergedCopyCount()
