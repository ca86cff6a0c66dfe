// Stand-in for Compose animation's transitions (androidx.compose.animation): what a navigation transition does to
// the content entering or leaving, kept as values (alpha, horizontal offset in pixels). Nothing is animated or drawn.
package androidx.compose.animation

/** Content enters from [initialAlpha], shifted by [initialOffsetX], to full alpha at its place. */
class EnterTransition(val initialAlpha: Float, val initialOffsetX: Int)

/** Content leaves from its place to [targetAlpha], shifted by [targetOffsetX]. */
class ExitTransition(val targetAlpha: Float, val targetOffsetX: Int)

fun fadeOut(targetAlpha: Float = 0f): ExitTransition = ExitTransition(targetAlpha, 0)

/** The scope a navigation transition receives, in a container [containerWidth] pixels wide. */
class AnimatedContentTransitionScope(private val containerWidth: Int) {
    enum class SlideDirection { Left, Right }

    /** Content slides in across the whole container, moving [towards]. */
    fun slideIntoContainer(towards: SlideDirection): EnterTransition =
        EnterTransition(1f, if (towards == SlideDirection.Left) containerWidth else -containerWidth)
}
