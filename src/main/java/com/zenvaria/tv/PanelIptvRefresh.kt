package com.zenvaria.tv

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Reloads the saved IPTV account's channels and guide in the background after a panel config save. */
object PanelIptvRefresh {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Starts the reload; a failure is only logged. [fromLogin] on the sign-in screen leaves it for
     * the main screen once the reload has ended.
     */
    @JvmStatic
    fun start(context: Context, fromLogin: Boolean) {
        val component = (context.applicationContext as Hilt_ZenvariaApplication).generatedComponent()
            as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
        val repository = component.iptvRepositoryProvider.get()
        scope.launch {
            runCatching { repository.loadSnapshot() }.onFailure { Log.w("PanelIptvRefresh", "IPTV reload failed", it) }
            if (fromLogin && context is PanelLoginActivity) Handler(Looper.getMainLooper()).post { context.openMain() }
        }
    }
}
