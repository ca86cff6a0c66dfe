package com.zenvaria.tv;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Keeps the login form inside the window's safe area: the system insets become the scroll view's
 * padding, and the content is as wide as the space left beside the shell's padding, at most
 * maxWidthPx.
 */
public final class SafeLoginBounds {
  private SafeLoginBounds() {
  }

  public static void attach(final FrameLayout root, final ScrollView scroll, final LinearLayout shell,
      final LinearLayout content, final int maxWidthPx) {
    root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
      @Override
      public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        scroll.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
            insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        fit(root, scroll, shell, content, maxWidthPx);
        return insets;
      }
    });
    root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View view, int left, int top, int right, int bottom,
          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        fit(root, scroll, shell, content, maxWidthPx);
      }
    });
  }

  /** Sizes the shell to the height inside the insets and the content to the width left. */
  private static void fit(FrameLayout root, ScrollView scroll, LinearLayout shell, LinearLayout content,
      int maxWidthPx) {
    if (root.getWidth() == 0) {
      return;
    }
    int height = LoginLayout.insideInset(root.getHeight(), scroll.getPaddingTop() + scroll.getPaddingBottom());
    // Only a changed size asks for a new layout, so the layout pass this runs in does not repeat.
    if (shell.getMinimumHeight() != height) {
      shell.setMinimumHeight(height);
    }
    int width = LoginLayout.fitWidth(root.getWidth(), scroll.getPaddingLeft(), scroll.getPaddingRight(),
        shell.getPaddingLeft() + shell.getPaddingRight(), maxWidthPx);
    ViewGroup.LayoutParams params = content.getLayoutParams();
    if (params.width != width) {
      params.width = width;
      content.setLayoutParams(params);
    }
  }
}
