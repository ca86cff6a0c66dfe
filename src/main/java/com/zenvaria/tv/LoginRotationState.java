/*
 * Holds references to the old form views and to whichever view had focus, taken before a rebuild.
 * restore copies text, selection, enabled state, adapter and selection, status, visibility, the
 * show-password state and focus onto the new views that the activity's fields now point to.
 */
package com.zenvaria.tv;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/** Captures the login form's view state so it can be restored after the
 * layout is rebuilt. */
public final class LoginRotationState {
    private final EditText username;
    private final EditText password;
    private final Spinner spinner;
    private final Button button;
    private final TextView status;
    private final View rootView;
    private final CheckBox showPasswordBox;
    private final View focused;

    public LoginRotationState(PanelLoginActivity activity) {
        username = activity.username;
        password = activity.password;
        spinner = activity.spinner;
        button = activity.button;
        status = activity.status;
        rootView = activity.rootView;
        showPasswordBox = activity.showPasswordBox;
        focused = activity.getCurrentFocus();
    }

    /**
     * The selection is clamped into 0..length; for example, a start of -1 (no selection) becomes
     * 0, and an end of 12 on 8-character text becomes 8.
     */
    private static void copyText(EditText from, EditText to) {
        CharSequence value = from.getText();
        to.setText(value);
        int length = value.length();
        to.setSelection(Math.min(Math.max(from.getSelectionStart(), 0),
            length), Math.min(Math.max(from.getSelectionEnd(), 0),
            length));
        to.setEnabled(from.isEnabled());
    }

    public void restore(PanelLoginActivity activity) {
        copyText(username, activity.username);
        copyText(password, activity.password);

        // The old adapter is reused, so the service list carries over without reloading.
        SpinnerAdapter adapter = spinner.getAdapter();
        if (adapter != null) {
            activity.spinner.setAdapter(adapter);
            int selected = spinner.getSelectedItemPosition();
            // A negative position means nothing was selected, so the new spinner keeps its
            // default.
            if (selected >= 0) {
                activity.spinner.setSelection(selected);
            }
        }
        activity.spinner.setEnabled(spinner.isEnabled());

        activity.button.setText(button.getText());
        activity.button.setEnabled(button.isEnabled());
        activity.status.setText(status.getText());
        activity.status.setTextColor(status.getCurrentTextColor());
        activity.status.setVisibility(status.getVisibility());
        // Copies the root's visibility, so a hidden form stays hidden after the rebuild.
        activity.rootView.setVisibility(rootView.getVisibility());
        // This block runs only when the old screen had a show-password box.
        if (showPasswordBox != null) {
            activity.showPasswordBox.setChecked(showPasswordBox.isChecked());
            // setChecked runs no click listener: the toggle is run so the masking follows the box.
            new PanelLoginActivity.PasswordToggle(activity).onClick(activity.showPasswordBox);
            // The toggle puts the cursor at the end: the copied selection is copied again.
            copyText(password, activity.password);
        }

        // Focus is matched by identity against the old views; if none of them had focus, the new
        // screen keeps its default focus.
        if (username == focused) activity.username.requestFocus();
        if (password == focused) activity.password.requestFocus();
        if (spinner == focused) activity.spinner.requestFocus();
        if (button == focused) activity.button.requestFocus();
        if (showPasswordBox != null && showPasswordBox == focused) {
            activity.showPasswordBox.requestFocus();
        }
    }
}
