/*
 * Wraps SportsAddonRepository.resolve as a suspend function value, so stream resolution for an
 * event can be passed around as a plain function.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonRepository
import com.zenvaria.tv.data.repository.SportsAddonStream

internal class SportsAddonResolveReference(private val receiver: SportsAddonRepository) :
    suspend (SportsAddonEvent) -> List<SportsAddonStream> {
    override suspend fun invoke(event: SportsAddonEvent): List<SportsAddonStream> =
        receiver.resolve(event)
}
