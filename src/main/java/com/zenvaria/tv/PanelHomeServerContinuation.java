/*
 * Continuation that carries one step of the sequential Home Server provisioning loop in
 * PanelHooks. When a suspended repo.connect call finishes, resumeWith logs any failure and then
 * resumes the loop at nextIndex, so one failing server does not stop the remaining ones from being
 * tried.
 */
package com.zenvaria.tv;

import android.util.Log;

import com.zenvaria.tv.data.repository.HomeServerRepository;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.json.JSONArray;

public final class PanelHomeServerContinuation implements Continuation<Object> {
    private final HomeServerRepository repo;
    private final JSONArray servers;
    private final int nextIndex;

    public PanelHomeServerContinuation(HomeServerRepository repo, JSONArray servers, int nextIndex) {
        this.repo = repo;
        this.servers = servers;
        this.nextIndex = nextIndex;
    }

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
        PanelHooks.connectHomeServerAt(this.repo, this.servers, this.nextIndex);
    }
}
