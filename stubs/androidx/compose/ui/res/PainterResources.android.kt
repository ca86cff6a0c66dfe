// Stand-in for Compose UI's painterResource (androidx.compose.ui.res), in the form Compose compiles it to (the
// composer and change mask follow the id). The drawable is not loaded: a resource's painter is known by its id and,
// as Compose caches resource images, one painter stands for each id.
@file:JvmName("PainterResources_androidKt")

package androidx.compose.ui.res

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.painter.Painter
import java.util.concurrent.ConcurrentHashMap

private class ResourcePainter(val id: Int) : Painter()

private val painters = ConcurrentHashMap<Int, Painter>()

fun painterResource(id: Int, composer: Composer?, changed: Int): Painter =
    painters.getOrPut(id) { ResourcePainter(id) }
