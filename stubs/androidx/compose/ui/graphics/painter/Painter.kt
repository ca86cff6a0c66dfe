// Stand-in for Compose UI's Painter (androidx.compose.ui.graphics.painter): something an Image draws. Nothing is
// rasterised; as in Compose, a painter keeps the alpha and color filter it was last drawn with.
package androidx.compose.ui.graphics.painter

import androidx.compose.ui.graphics.ColorFilter

abstract class Painter {
    var alpha: Float = 1f
        private set
    var colorFilter: ColorFilter? = null
        private set

    fun draw(alpha: Float, colorFilter: ColorFilter?) {
        this.alpha = alpha
        this.colorFilter = colorFilter
    }
}
