/*
 * Detaches the given observer from the owner's lifecycle when the Compose effect leaves
 * composition, so it stops receiving lifecycle events afterward.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
