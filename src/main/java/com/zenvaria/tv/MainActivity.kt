package com.zenvaria.tv

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.snapshotFlow
import com.zenvaria.tv.ui.screens.tv.TvViewModel
import com.zenvaria.tv.ui.screens.tv.live.LiveTvScreen
import kotlinx.coroutines.launch

/**
 * What sign-in opens: hosts the Live TV screen with the app's TvViewModel, shows its state as
 * text and hands the key events to it.
 */
class MainActivity : Activity() {
    lateinit var viewModel: TvViewModel
    lateinit var liveTvScreen: LiveTvScreen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = (application as Hilt_ZenvariaApplication).generatedComponent()
            as DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl
        viewModel = TvViewModel(component.iptvRepositoryProvider.get())
        liveTvScreen = LiveTvScreen(this, viewModel)
        val text = TextView(this)
        setContentView(text)
        liveTvScreen.start()
        liveTvScreen.coroutineScope.launch {
            snapshotFlow { describe(liveTvScreen) }.collect { text.text = it }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        liveTvScreen.onKeyEvent(event) || super.dispatchKeyEvent(event)

    override fun onDestroy() {
        liveTvScreen.stop()
        viewModel.clear()
        super.onDestroy()
    }
}

/** The Live TV state as text: load error, provider, categories with counts, channels and preview. */
internal fun describe(screen: LiveTvScreen): String = buildString {
    screen.tvState.value.error?.let { appendLine("Error: $it") }
    val tree = screen.visibleEnrichedState.value.tree
    appendLine("Provider ${screen.selectedProviderId.value}, category ${screen.selectedCategoryId.value}")
    (tree.top + tree.global.categories).forEach { appendLine("${it.id} (${it.count})") }
    screen.filteredChannelsState.value.take(10).forEach { appendLine("${it.number}. ${it.source.name}") }
    screen.preview.value?.first?.let { channel ->
        val guide = screen.preview.value?.second
        appendLine("${channel.source.name}: now ${guide?.now?.title ?: "-"}, next ${guide?.next?.title ?: "-"}")
    }
}

// Panel hooks: the navigation transitions TransitionSelector hands out.

/** A screen opened forward slides in from the right edge. */
fun navEnterTransition(scope: AnimatedContentTransitionScope): EnterTransition =
    scope.slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Left)

/** The screen left behind fades out. */
fun navExitTransition(scope: AnimatedContentTransitionScope): ExitTransition = fadeOut()

/** A screen returned to slides in from the left edge. */
fun navPopEnterTransition(scope: AnimatedContentTransitionScope): EnterTransition =
    scope.slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Right)
