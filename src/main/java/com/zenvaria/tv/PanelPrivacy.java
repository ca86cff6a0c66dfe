/*
 * Masks text fields whose label looks like an address, meaning it contains url, server, epg or dns
 * in any case, in both View EditTexts and Compose text fields; other labels pass through
 * unchanged.
 */
package com.zenvaria.tv;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import androidx.compose.ui.text.input.PasswordVisualTransformation;
import androidx.compose.ui.text.input.VisualTransformation;

import java.util.Locale;

public final class PanelPrivacy {
    public static boolean isAddress(String label) {
        if (label == null) {
            return false;
        }
        // Locale.ROOT keeps matching the same in any device language; e.g. "EPG Url" becomes "epg
        // url" and matches.
        String lower = label.toLowerCase(Locale.ROOT);
        return lower.contains("url")
                || lower.contains("server")
                || lower.contains("epg")
                || lower.contains("dns");
    }

    public static void protect(EditText edit, String label) {
        if (!PanelPrivacy.isAddress(label)) {
            return;
        }
        // Besides masking, text selection and long-press are turned off, which removes the usual
        // copy menu.
        edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edit.setTextIsSelectable(false);
        edit.setLongClickable(false);
    }

    public static VisualTransformation transform(String label, VisualTransformation base) {
        // Address labels get bullet masking whatever base was passed; other labels keep base.
        return PanelPrivacy.isAddress(label) ? new PasswordVisualTransformation('\u2022') : base;
    }
}
