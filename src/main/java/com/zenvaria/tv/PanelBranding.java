/*
 * Branding helpers that read the app name from string resources through the application instance,
 * and draw a fixed wordmark drawable through a Compose Image call.
 */
package com.zenvaria.tv;

import androidx.compose.foundation.ImageKt;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.layout.ContentScale;
import androidx.compose.ui.res.PainterResources_androidKt;

public final class PanelBranding {
    public static String appName() {
        // Resources come from the application instance rather than from a caller's context, so no
        // context parameter is needed.
        return ZenvariaApplication.Companion.getInstance().getString(com.arvionyr.tv.R.string.app_name);
    }

    // The passed painter is ignored; the wordmark drawable is always shown instead.
    public static void profileTitle(
            Painter painter,
            String description,
            Modifier modifier,
            Alignment alignment,
            ContentScale scale,
            float alpha,
            ColorFilter colorFilter,
            Composer composer,
            int changed,
            int changed1) {
        // Loaded through the same composer with a changed mask of 0, independent of the caller's
        // masks.
        Painter wordmark = PainterResources_androidKt.painterResource(com.arvionyr.tv.R.drawable.ic_arvio_wordmark, composer, 0);
        // The remaining arguments, including both Compose changed masks, go to Image unchanged, so
        // only the painter differs from a direct Image call.
        ImageKt.Image(wordmark, description, modifier, alignment, scale, alpha, colorFilter, composer, changed, changed1);
    }
}
