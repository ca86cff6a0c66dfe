/*
 * Restores screen orientation and system window chrome when the effect is disposed. Orientation
 * changes only if a previous value was recorded: phones are set to user portrait, other devices
 * get the saved value back. If a window is present, it leaves fullscreen, drops bar contrast
 * enforcement on newer Android versions, gets a transparent navigation bar, and shows the system
 * bars with light icons.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.zenvaria.tv.util.DeviceType

internal class OrientationAndWindowRestoreDisposable(
    private val previousOrientation: Int?,
    private val deviceType: DeviceType,
    private val activity: Activity?,
    private val window: Window?,
) : DisposableEffectResult {
    override fun dispose() {
        // A null previous orientation means none was saved, so the current orientation is kept.
        previousOrientation?.let {
            if (deviceType == DeviceType.PHONE) {
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
            } else {
                activity?.requestedOrientation = it
            }
        }
        window?.let { w ->
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // The contrast-enforcement setters exist only from API 29 (Q).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                w.isNavigationBarContrastEnforced = false
                w.isStatusBarContrastEnforced = false
            }
            w.navigationBarColor = android.graphics.Color.TRANSPARENT
            WindowInsetsControllerCompat(w, w.decorView).apply {
                systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_DEFAULT
                show(WindowInsetsCompat.Type.systemBars())
                // False selects light icons, which suit the dark content behind the bars.
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = false
            }
        }
    }
}
