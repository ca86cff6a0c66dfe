/*
 * Orders values by their position in a lookup map; values missing from the map share Int.MAX_VALUE
 * and sort last.
 */
package com.zenvaria.tv.data.repository

internal class MediaRepositoryParseAddonPageRefsSortedBy<T>(
    private val refPosition: HashMap<T, Int>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(refPosition[a] ?: Int.MAX_VALUE, refPosition[b] ?: Int.MAX_VALUE)
}
