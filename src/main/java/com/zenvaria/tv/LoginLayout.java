/*
 * Computes the login screen's dp sizes from the usable width, height and a TV flag. The fields are
 * fixed at construction, and the static helpers clamp insets and widths so they never go below
 * zero or one.
 */
package com.zenvaria.tv;

/** Picks the login screen's sizes (in dp) for split and compact layouts. */
public final class LoginLayout {
    public final boolean split;
    public final boolean compact;
    public final int outer;
    public final int verticalPadding;
    public final int formPadding;
    public final int gap;
    public final int fieldHeight;
    public final int fieldGap;
    public final int showHeight;
    public final int showGap;
    public final int buttonHeight;
    public final int phoneHeight;
    public final int phoneGap;

    public LoginLayout(int usableWidthDp, int usableHeightDp,
        boolean tv) {
        // The screen splits on TV or in landscape, and it is compact only when split with a height
        // under 480 dp. For example, 800×400 gives split and compact, so outer is 10.
        split = tv || usableWidthDp > usableHeightDp;
        compact = split && usableHeightDp < 480;
        // Outer margin has three tiers: compact 10, other split 24, stacked 16.
        outer = compact ? 10 : split ? 24 : 16;
        verticalPadding = compact ? 10 : 24;
        formPadding = compact ? 10 : split ? 26 : 12;
        gap = compact ? 16 : 28;
        fieldHeight = compact ? 44 : 46;
        fieldGap = compact ? 6 : 9;
        showHeight = compact ? 28 : 32;
        showGap = compact ? 4 : 9;
        buttonHeight = compact ? 42 : 50;
        phoneHeight = compact ? 38 : 42;
        phoneGap = compact ? 6 : 10;
    }

    /** Space left after subtracting the inset, never negative. */
    public static int insideInset(int available, int requestedInset) {
        return Math.max(0, available - Math.max(0, requestedInset));
    }

    /** Width left after the insets and side gap, capped at the preferred
     * width and at least 1. */
    public static int fitWidth(int available, int leftInset,
        int rightInset, int sideGap, int preferredWidth) {
        // Negative insets and gaps count as zero. For example, available 600, insets 24 and 24,
        // gap 16 and preferred 480 give safe 536 and a result of 480.
        int safe = Math.max(1, available - Math.max(0, leftInset)
            - Math.max(0, rightInset) - Math.max(0, sideGap));
        return Math.min(safe, Math.max(1, preferredWidth));
    }

    public int compactFormHeight() {
        // Sums the top and bottom padding, three field rows with their gaps, the show-password
        // row, the button and the phone row. Compact values give 20+150+32+42+6+38 = 288; split
        // non-compact values give 52+165+41+50+10+42 = 360.
        return formPadding * 2 + (fieldHeight + fieldGap) * 3
            + showHeight + showGap + buttonHeight + phoneGap
            + phoneHeight;
    }
}
