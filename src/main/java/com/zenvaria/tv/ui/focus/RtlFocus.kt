package com.zenvaria.tv.ui.focus

import androidx.compose.ui.input.key.Key

/** The key as the layout sees it: in a right-to-left layout Left and Right change places. */
fun mirrorHorizontalForRtl(key: Key, isRtl: Boolean): Key = when {
    !isRtl -> key
    key == Key.DirectionLeft -> Key.DirectionRight
    key == Key.DirectionRight -> Key.DirectionLeft
    else -> key
}
