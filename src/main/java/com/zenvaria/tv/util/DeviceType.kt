package com.zenvaria.tv.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

/** The kind of device the app runs on. */
enum class DeviceType {
    PHONE, TABLET, TV;

    companion object {
        /** TV in television UI mode, else tablet from a 600 dp smallest width, else phone. */
        fun of(context: Context): DeviceType {
            val uiMode = context.getSystemService(UiModeManager::class.java)?.currentModeType
            return when {
                uiMode == Configuration.UI_MODE_TYPE_TELEVISION -> TV
                context.resources.configuration.smallestScreenWidthDp >= 600 -> TABLET
                else -> PHONE
            }
        }
    }
}
