package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonRepository
import com.zenvaria.tv.data.repository.SportsAddonStream

/**
 * Bound reference to SportsAddonRepository.resolve, usable wherever a suspend (SportsAddonEvent)
 * -> List<SportsAddonStream> is expected.
 */
internal class SportsAddonResolveReference(private val receiver: Any?) :
    suspend (SportsAddonEvent) -> List<SportsAddonStream> {
    /**
     * The receiver must be a SportsAddonRepository, or this cast throws.
     */
    override suspend fun invoke(p1: SportsAddonEvent): List<SportsAddonStream> =
        (receiver as SportsAddonRepository).resolve(p1)
}
