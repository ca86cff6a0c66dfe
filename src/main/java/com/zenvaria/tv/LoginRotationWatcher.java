package com.zenvaria.tv;

import android.view.ViewTreeObserver;

/** Checks for a size or orientation change before each draw; returning
 * false skips the draw when the screen was rebuilt. */
public final class LoginRotationWatcher
    implements ViewTreeObserver.OnPreDrawListener {
    private final PanelLoginActivity activity;

    public LoginRotationWatcher(PanelLoginActivity activity) {
        this.activity = activity;
    }

    /**
     * false cancels this draw after a rebuild, so the old layout is not drawn. The next pass draws
     * the new one.
     */
    @Override public boolean onPreDraw() {
        return !LoginRotation.refresh(activity);
    }
}
