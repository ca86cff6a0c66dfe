/*
 * attach records the current width, height and orientation and installs a pre-draw watcher.
 * refresh compares the configuration against those values before each draw. On a change, it
 * captures the form, closes any QR dialog, builds a new layout into a fresh FrameLayout, and
 * restores the captured state.
 */
package com.zenvaria.tv;

import android.content.res.Configuration;
import android.widget.FrameLayout;

/** Rebuilds the login screen when the screen size or orientation changes,
 * then restores the form's state. */
public final class LoginRotation {
    public static void attach(final PanelLoginActivity activity) {
        Configuration configuration =
            activity.getResources().getConfiguration();
        activity.rotationWidth = configuration.screenWidthDp;
        activity.rotationHeight = configuration.screenHeightDp;
        activity.rotationOrientation = configuration.orientation;
        activity.rootView.getViewTreeObserver()
            .addOnPreDrawListener(new LoginRotationWatcher(activity));
    }

    public static boolean refresh(final PanelLoginActivity activity) {
        // A null username means the form has not been built yet, so there is nothing to carry
        // over.
        if (activity.isFinishing() || activity.username == null) {
            return false;
        }
        Configuration configuration =
            activity.getResources().getConfiguration();
        if (configuration.screenWidthDp == activity.rotationWidth
            && configuration.screenHeightDp == activity.rotationHeight
            && configuration.orientation == activity.rotationOrientation) {
            // Rebuilding happens only when width, height or orientation differs from the recorded
            // values.
            return false;
        }

        // The capture must come before build, because build replaces the activity's view fields
        // that the capture reads.
        LoginRotationState state = new LoginRotationState(activity);
        // Any open QR session is closed before its views are replaced.
        LocalQrLogin.closeFor(activity);
        FrameLayout layout = new FrameLayout(activity);
        activity.rootView = layout;
        StreamflixLoginUi.build(activity, layout);
        state.restore(activity);
        // Returning true makes the watcher skip the draw of the replaced screen.
        return true;
    }
}
