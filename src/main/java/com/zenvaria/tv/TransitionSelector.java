/*
 * Wraps a Kotlin one-argument function that picks a navigation transition by variant: 0 gives
 * enter, 1 gives exit, and any other value gives pop-enter.
 */
package com.zenvaria.tv;

import kotlin.jvm.functions.Function1;

import androidx.compose.animation.AnimatedContentTransitionScope;

public final class TransitionSelector implements Function1 {
    public final byte variant;

    public TransitionSelector(byte variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object argument) {
        // The argument must be an AnimatedContentTransitionScope, or the cast throws.
        AnimatedContentTransitionScope scope = (AnimatedContentTransitionScope) argument;
        switch (this.variant) {
            case 0:
                return MainActivityKt.navEnterTransition(scope);
            case 1:
                return MainActivityKt.navExitTransition(scope);
            default:
                return MainActivityKt.navPopEnterTransition(scope);
        }
    }
}
