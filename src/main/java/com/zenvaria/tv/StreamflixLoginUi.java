/*
 * Builds the whole login screen in code, placing it into the given root and storing its key
 * widgets on the activity. build reads the configuration to get the width, the height and a
 * TV-or-landscape flag, and passes them to LoginLayout, whose split and compact flags and size
 * fields set every spacing and height used after that. The views nest as root, then ScrollView,
 * then a centered shell, then a content row or column that holds a logo-and-welcome column and the
 * form card. The private helpers make gradient surfaces and focus-aware state lists, so a view
 * that is focused, selected or pressed gets a light outline. Once the tree is built, build sets it
 * as the content view and then calls LoginRotation.attach.
 */
package com.zenvaria.tv;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;

public final class StreamflixLoginUi {
    /**
     * Converts dp to whole pixels by multiplying by the display density and rounding, so 12 dp
     * gives 24 px at density 2.0 and 18 px at density 1.5.
     */
    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static TextView text(Context context, String value, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        return view;
    }

    /**
     * Makes a two-color gradient from top to bottom with rounded corners; a strokeColor of 0 means
     * no outline, so fully transparent black can never be used as a stroke.
     */
    private static GradientDrawable surface(
            Context context,
            int top,
            int bottom,
            int radiusDp,
            int strokeColor
    ) {
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {top, bottom}
        );
        drawable.setCornerRadius(dp(context, radiusDp));
        if (strokeColor != 0) drawable.setStroke(dp(context, 1), strokeColor);
        return drawable;
    }

    /**
     * Focused, selected and pressed all share one drawable with a near-white 1 dp outline, and the
     * empty state set is added last because StateListDrawable uses the first entry that matches
     * and an empty set matches everything, so adding it first would hide the highlight. With
     * primary set, the fills are lighter grays, which the sign-in button uses.
     */
    private static StateListDrawable focus(Context context, boolean primary) {
        StateListDrawable states = new StateListDrawable();
        GradientDrawable selected = surface(
                context,
                primary ? 0xFF4A515D : 0xFF17191F,
                primary ? 0xFF333944 : 0xFF101216,
                12,
                0xFFF3F4F6
        );
        states.addState(new int[] {android.R.attr.state_focused}, selected);
        states.addState(new int[] {android.R.attr.state_selected}, selected);
        states.addState(new int[] {android.R.attr.state_pressed}, selected);
        states.addState(
                new int[0],
                surface(
                        context,
                        primary ? 0xFF424751 : 0xFF0F1115,
                        primary ? 0xFF2D323B : 0xFF0F1115,
                        12,
                        primary ? 0xFF60656E : 0xFF30343C
                )
        );
        return states;
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Marks the wrapping field as selected while the input holds focus and clears it when focus
     * leaves; ViewGroup.setSelected also passes the selected state down to its children.
     */
    private static void fieldFocus(final View field, View input) {
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                field.setSelected(hasFocus);
            }
        });
    }

    /**
     * In compact mode the label is left out and the field is just an empty column, so the input's
     * hint and content description are the only cue.
     */
    private static LinearLayout labeled(Context context, String label, boolean compact) {
        LinearLayout field = column(context);
        if (!compact) {
            TextView labelView = text(context, label, 12, 0xFFA8ADB7);
            labelView.setPadding(dp(context, 2), 0, 0, dp(context, 5));
            field.addView(labelView);
        }
        return field;
    }

    /**
     * Adds the field at full width with wrapped height and a bottom margin given in dp.
     */
    private static void addField(Context context, LinearLayout parent, View field, int bottomDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.bottomMargin = dp(context, bottomDp);
        parent.addView(field, params);
    }

    /**
     * Min height is set to 0 so the fixed height the caller passes in its layout params decides
     * the size. Password inputs get the password variation, masking and the Done IME action, while
     * other inputs turn off suggestions and use Next.
     */
    private static EditText edit(Context context, String hint, boolean password) {
        EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setTextColor(0xFFF4F5F7);
        input.setHintTextColor(0xFFA2A6AF);
        input.setTextSize(14f);
        input.setHint(hint);
        input.setBackground(focus(context, false));
        input.setPadding(dp(context, 12), 0, dp(context, 12), 0);
        input.setMinHeight(0);
        input.setInputType(password
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setImeOptions(password ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
        if (password) input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        return input;
    }

    public static void build(final PanelLoginActivity activity, FrameLayout root) {
        Configuration configuration = activity.getResources().getConfiguration();
        // Compares only the type bits of uiMode against television, so night-mode bits do not
        // affect the check.
        boolean leanback = (configuration.uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
        int width = configuration.screenWidthDp;
        // If screenWidthDp is not set (below 1), the width is worked out from pixels and density
        // instead; for example 1920 px at density 2.0 gives 960 dp.
        if (width < 1) width = (int) (activity.getResources().getDisplayMetrics().widthPixels
                / activity.getResources().getDisplayMetrics().density);
        int height = configuration.screenHeightDp;
        if (height < 1) height = (int) (activity.getResources().getDisplayMetrics().heightPixels
                / activity.getResources().getDisplayMetrics().density);
        // On TV the layout always counts as wide, whatever the orientation reports; on other
        // devices it counts as wide only in landscape.
        boolean wide = leanback
                || activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        LoginLayout layout = new LoginLayout(width, height, wide);
        boolean split = layout.split;
        boolean compact = layout.compact;

        // Adjust-resize shrinks the window when the keyboard opens, so the ScrollView can bring
        // lower fields into view.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        root.setBackground(surface(activity, 0xFF0B0C0F, 0xFF1B1C20, 0, 0));

        ScrollView scroll = new ScrollView(activity);
        // fillViewport stretches the shell to at least the viewport height, so its center gravity
        // centers a short form vertically.
        scroll.setFillViewport(true);
        scroll.setClipToPadding(true);
        scroll.setSmoothScrollingEnabled(true);
        root.addView(scroll, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout shell = column(activity);
        shell.setGravity(Gravity.CENTER);
        shell.setPadding(
                dp(activity, layout.outer),
                dp(activity, layout.verticalPadding),
                dp(activity, layout.outer),
                dp(activity, layout.verticalPadding));
        scroll.addView(shell, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(split ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // Width available for content, in dp, capped at 960 when split and 360 when stacked; for
        // example width 800 with outer 24 gives min(752, 960) = 752. Here it only feeds the logo
        // size.
        int maximum = Math.min(width - layout.outer * 2, split ? 960 : 360);
        shell.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The width limit is passed in pixels and uses the same 960 or 360 dp caps as above.
        SafeLoginBounds.attach(root, scroll, shell, content,
                dp(activity, split ? 960 : 360));

        LinearLayout aside = column(activity);
        aside.setGravity(Gravity.CENTER);
        ImageView logo = new ImageView(activity);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setContentDescription("Example Studio");
        // The stream is closed in finally even if decoding throws, and any exception leaves the
        // logo without an image.
        try {
            InputStream input = activity.getAssets().open("nyrebrands-login.png");
            try {
                logo.setImageDrawable(Drawable.createFromStream(input, null));
            } finally {
                input.close();
            }
        } catch (Exception ignored) {
            // A missing logo asset leaves the image empty; the login stays usable.
        }
        // In compact mode the logo is a third of the height, kept between 64 and 110; for example
        // height 240 gives 80. In split mode it is a third of maximum up to 180, so 752 gives 180.
        // Stacked layouts use 120.
        int logoSize = compact
                ? Math.max(64, Math.min(110, height / 3))
                : split ? Math.min(180, maximum / 3) : 120;
        aside.addView(logo, new LinearLayout.LayoutParams(
                dp(activity, logoSize),
                dp(activity, logoSize)));
        TextView welcome = text(activity, "Welcome back", compact ? 21 : split ? 26 : 24, 0xFFF4F5F7);
        welcome.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        welcome.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams welcomeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        welcomeParams.topMargin = dp(activity, compact ? 10 : 18);
        aside.addView(welcome, welcomeParams);
        TextView copy = text(activity, "Select your service, then sign in.", compact ? 12 : 13, 0xFFAFB3BD);
        copy.setGravity(Gravity.CENTER);
        copy.setPadding(0, dp(activity, compact ? 6 : 9), 0, 0);
        aside.addView(copy);
        // When split, both columns have zero width and share the row by weight: compact gives the
        // aside 0.8 and the form 1.2, so the form takes 60 percent, and otherwise the split is
        // 1:1. Stacked columns use full width, with 24 dp below the aside.
        LinearLayout.LayoutParams asideParams = split
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                compact ? 0.8f : 1f)
                : new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (split) asideParams.rightMargin = dp(activity, layout.gap);
        else asideParams.bottomMargin = dp(activity, 24);
        content.addView(aside, asideParams);

        LinearLayout form = column(activity);
        // The bottom padding is set apart from the other sides so the status line under the button
        // has room: 22 dp when split and not compact, otherwise 10 or 12.
        form.setPadding(
                dp(activity, layout.formPadding),
                dp(activity, layout.formPadding),
                dp(activity, layout.formPadding),
                dp(activity, compact ? 10 : split ? 22 : 12));
        form.setBackground(surface(activity, 0xFF202126, 0xFF14151A, 22, 0xFF393B43));
        content.addView(form, new LinearLayout.LayoutParams(
                split ? 0 : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                split ? (compact ? 1.2f : 1f) : 0f));

        LinearLayout serviceField = labeled(activity, "Service", compact);
        // The spinner is created disabled, so the service cannot be chosen until something else
        // enables it.
        activity.spinner = new Spinner(activity);
        activity.spinner.setPopupBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0xFF14151A));
        activity.spinner.setContentDescription("Service");
        activity.spinner.setFocusable(true);
        activity.spinner.setEnabled(false);
        activity.spinner.setBackground(focus(activity, false));
        activity.spinner.setPadding(dp(activity, 8), 0, dp(activity, 8), 0);
        fieldFocus(serviceField, activity.spinner);
        serviceField.addView(activity.spinner, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(activity, layout.fieldHeight)));
        addField(activity, form, serviceField, layout.fieldGap);

        LinearLayout usernameField = labeled(activity, "Username", compact);
        activity.username = edit(activity, "Enter username", false);
        // Ids are set so the explicit focus links near the end of build can refer to these inputs.
        activity.username.setId(R.id.panel_login_username);
        activity.username.setContentDescription("Username");
        usernameField.addView(activity.username, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(activity, layout.fieldHeight)));
        fieldFocus(usernameField, activity.username);
        addField(activity, form, usernameField, layout.fieldGap);

        LinearLayout passwordField = labeled(activity, "Password", compact);
        activity.password = edit(activity, "Enter password", true);
        activity.password.setId(R.id.panel_login_password);
        activity.password.setContentDescription("Password");
        passwordField.addView(activity.password, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(activity, layout.fieldHeight)));
        fieldFocus(passwordField, activity.password);
        addField(activity, form, passwordField, layout.fieldGap);

        activity.showPasswordBox = new CheckBox(activity);
        activity.showPasswordBox.setText("Show password");
        activity.showPasswordBox.setTextSize(compact ? 11 : 12);
        activity.showPasswordBox.setMinHeight(0);
        activity.showPasswordBox.setMinimumHeight(0);
        activity.showPasswordBox.setTextColor(0xFFB8BDC7);
        activity.showPasswordBox.setFocusable(true);
        // The click handling for showing the password lives in the activity's PasswordToggle
        // class.
        activity.showPasswordBox.setOnClickListener(new PanelLoginActivity.PasswordToggle(activity));
        // The checkbox shows an outlined surface only while focused and is transparent otherwise;
        // the catch-all state is again added last.
        StateListDrawable showBackground = new StateListDrawable();
        showBackground.addState(new int[] {android.R.attr.state_focused},
                surface(activity, 0xFF20242C, 0xFF20242C, 8, 0xFFF3F4F6));
        showBackground.addState(new int[0], new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        activity.showPasswordBox.setBackground(showBackground);
        LinearLayout.LayoutParams showParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(activity, layout.showHeight));
        showParams.bottomMargin = dp(activity, layout.showGap);
        form.addView(activity.showPasswordBox, showParams);

        activity.button = new Button(activity);
        activity.button.setId(R.id.panel_login_submit);
        activity.button.setText("Sign in");
        activity.button.setAllCaps(false);
        activity.button.setMinHeight(0);
        activity.button.setMinimumHeight(0);
        activity.button.setTextSize(15f);
        activity.button.setTextColor(Color.WHITE);
        activity.button.setGravity(Gravity.CENTER);
        activity.button.setPadding(dp(activity, 14), 0, dp(activity, 14), 0);
        activity.button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        activity.button.setBackground(focus(activity, true));
        activity.button.setFocusable(true);
        // Sign in starts disabled, like the spinner.
        activity.button.setEnabled(false);
        activity.button.setOnClickListener(new PanelLoginActivity.LoginClick(activity));
        form.addView(activity.button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(activity, layout.buttonHeight)));

        Button phone = new Button(activity);
        phone.setText("Sign in with phone  \u25A6");
        phone.setAllCaps(false);
        phone.setMinHeight(0);
        phone.setMinimumHeight(0);
        phone.setTextSize(13f);
        phone.setTextColor(0xFFE0E5ED);
        phone.setBackground(focus(activity, false));
        phone.setFocusable(true);
        // This button opens LocalQrLogin for the same activity instead of submitting the form.
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalQrLogin.open(activity);
            }
        });
        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(activity, layout.phoneHeight));
        phoneParams.topMargin = dp(activity, layout.phoneGap);
        form.addView(phone, phoneParams);

        // These links set D-pad and keyboard focus between username and password explicitly,
        // without relying on the default focus search.
        activity.username.setNextFocusDownId(activity.password.getId());
        activity.password.setNextFocusUpId(activity.username.getId());

        // The status line starts empty and hidden, and the watcher below decides when it shows.
        activity.status = text(activity, "", 11, 0xFFA7ADB8);
        activity.status.setGravity(Gravity.CENTER);
        activity.status.setPadding(0, dp(activity, 9), 0, 0);
        activity.status.setVisibility(View.GONE);
        activity.status.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The line stays hidden for empty text and for the two exact, case-sensitive
                // messages checked here; any other text makes it visible.
                String message = s.toString();
                boolean hidden = message.length() == 0
                        || "Choose a service to continue".equals(message)
                        || "Connected".equals(message);
                activity.status.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        form.addView(activity.status, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The content view is set only after the whole tree and all activity fields exist, and
        // LoginRotation.attach runs after that.
        activity.setContentView(root);
        LoginRotation.attach(activity);
    }
}
