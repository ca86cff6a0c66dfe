/*
 * Maps each index to the key of the item at that index.
 */
package com.zenvaria.tv.ui.screens.tv.live

class ItemKeyFunction(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // An index outside items throws here.
        return key(items[index])
    }
}
