package com.zenvaria.tv.music

import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Holds the installed music add-ons. */
class MusicRepository {
    private val lock = Mutex()
    private val _addons = MutableStateFlow<List<MusicAddon>>(emptyList())
    val addons: StateFlow<List<MusicAddon>> = _addons.asStateFlow()

    /** Installs the add-on served from [url] under a new id, or returns the one installed from it. */
    suspend fun addAddon(url: String): MusicAddon = lock.withLock {
        _addons.value.find { it.url == url }
            ?: MusicAddon(UUID.randomUUID().toString(), url).also { _addons.value += it }
    }

    /** Uninstalls the add-on with [id]. */
    suspend fun removeAddon(id: String) = lock.withLock {
        _addons.value = _addons.value.filterNot { it.id == id }
    }
}
