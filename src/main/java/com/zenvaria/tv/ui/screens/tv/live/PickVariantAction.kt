/*
 * Binds one variant to the pick callback so it can run as a no-argument action.
 */
package com.zenvaria.tv.ui.screens.tv.live

internal class PickVariantAction(
    private val onPick: (EnrichedChannel) -> Unit,
    private val variant: EnrichedChannel,
) : () -> Unit {

    override fun invoke() {
        onPick(variant)
    }
}
