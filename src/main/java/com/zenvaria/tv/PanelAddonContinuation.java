package com.zenvaria.tv;

import android.util.Log;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import unnamed.w31;
import unnamed.z86;

public final class PanelAddonContinuation implements w31 {
    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    /**
     * Failures are only logged. A successful result is ignored.
     */
    @Override
    public void resumeWith(Object result) {
        Throwable failure = z86.a(result);
        if (failure != null) {
            Log.w("ArvioPanel", failure);
        }
    }
}
