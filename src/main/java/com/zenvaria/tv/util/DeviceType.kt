package com.zenvaria.tv.util

import android.content.Context
import android.content.res.Configuration

/** The kind of device the app runs on. */
enum class DeviceType {
    PHONE, TABLET, TV;

    companion object {
        /** TV in television UI mode, else tablet from a 600 dp smallest width, else phone. */
        fun of(context: Context): DeviceType {
            val configuration = context.resources.configuration
            return when {
                configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION -> TV
                configuration.smallestScreenWidthDp >= 600 -> TABLET
                else -> PHONE
            }
        }
    }
}
