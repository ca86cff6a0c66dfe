// Stand-in for core's WindowInsetsCompat / WindowInsetsControllerCompat (androidx.core.view), for API 30 and up:
// the controller forwards to the window's platform WindowInsetsController, as the compat class does there.
package androidx.core.view

import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController

class WindowInsetsCompat {
    object Type {
        /** Status bar, navigation bar and caption bar. */
        fun systemBars(): Int = WindowInsets.Type.systemBars()
    }
}

class WindowInsetsControllerCompat(window: Window, @Suppress("UNUSED_PARAMETER") view: View) {
    private val controller: WindowInsetsController = window.insetsController!!

    var systemBarsBehavior: Int
        get() = controller.systemBarsBehavior
        set(value) { controller.systemBarsBehavior = value }

    var isAppearanceLightStatusBars: Boolean
        get() = controller.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS != 0
        set(value) = appearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, value)

    var isAppearanceLightNavigationBars: Boolean
        get() = controller.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS != 0
        set(value) = appearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, value)

    fun show(types: Int) {
        controller.show(types)
    }

    private fun appearance(mask: Int, on: Boolean) {
        controller.setSystemBarsAppearance(if (on) mask else 0, mask)
    }

    companion object {
        const val BEHAVIOR_DEFAULT = WindowInsetsController.BEHAVIOR_DEFAULT
    }
}
