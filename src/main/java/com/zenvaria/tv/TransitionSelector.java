package com.zenvaria.tv;

import kotlin.jvm.functions.Function1;

import androidx.compose.animation.AnimatedContentTransitionScope;

/**
 * One Function1 for three navigation transitions, chosen by variant.
 */
public final class TransitionSelector implements Function1 {
    public final byte variant;

    public TransitionSelector(byte b) {
        this.variant = b;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        byte b = this.variant;
        AnimatedContentTransitionScope zenvariaNavScope = (AnimatedContentTransitionScope) obj;
        // 0 and 1 pick their own transition; any other byte falls through to the third.
        switch (b) {
            case 0:
                return MainActivityKt.navEnterTransition(zenvariaNavScope);
            case 1:
                return MainActivityKt.navExitTransition(zenvariaNavScope);
            default:
                return MainActivityKt.navPopEnterTransition(zenvariaNavScope);
        }
    }
}
