package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Holds the stream add-ons; the shared ones come from the cloud (the panel's account payload). */
class StreamRepository {
    private val _sharedAddons = MutableStateFlow<List<Addon>>(emptyList())
    val sharedAddons: StateFlow<List<Addon>> = _sharedAddons.asStateFlow()

    /** Replaces the shared add-ons with [addons], in their order. */
    suspend fun replaceSharedAddonsFromCloud(addons: List<Addon>) {
        _sharedAddons.value = addons.toList()
    }
}
