// Stand-in for Compose foundation's Image (androidx.compose.foundation), in the form Compose compiles it to (composer,
// change mask and default mask last). Nothing is laid out or rasterised: the painter is drawn with the alpha and
// color filter, or their defaults (1 and none) where the default mask says so.
@file:JvmName("ImageKt")

package androidx.compose.foundation

import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale

fun Image(
    painter: Painter,
    contentDescription: String?,
    modifier: Modifier?,
    alignment: Alignment?,
    contentScale: ContentScale?,
    alpha: Float,
    colorFilter: ColorFilter?,
    composer: Composer?,
    changed: Int,
    default: Int,
) {
    painter.draw(if (default and 0x20 != 0) 1f else alpha, if (default and 0x40 != 0) null else colorFilter)
}
