/*
 * Completion callback for the cloud add-on import started in PanelHooks.applyAddonsJson; it
 * carries an empty coroutine context and only logs a failure result, so success values are
 * discarded.
 */
package com.zenvaria.tv;

import android.util.Log;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class PanelAddonContinuation implements Continuation<Object> {
    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        Throwable failure = ResultFailure.of(result);
        if (failure != null) {
            Log.w("ArvioPanel", failure);
        }
    }
}
