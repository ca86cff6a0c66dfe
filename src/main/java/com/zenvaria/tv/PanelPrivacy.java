package com.zenvaria.tv;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import androidx.compose.ui.text.input.PasswordVisualTransformation;
import androidx.compose.ui.text.input.VisualTransformation;

import java.util.Locale;

public final class PanelPrivacy {
    /**
     * Case-insensitive substring match on the field label. For example, "Server URL" and "EPG
     * link" match, but "Username" does not.
     */
    public static boolean isAddress(String s) {
        if (s == null) {
            return false;
        }
        String sLower = s.toLowerCase(Locale.ROOT);
        return sLower.contains("url")
                || sLower.contains("server")
                || sLower.contains("epg")
                || sLower.contains("dns");
    }

    public static void protect(EditText edit, String s) {
        if (!PanelPrivacy.isAddress(s)) {
            return;
        }
        // Besides masking, this turns off selection and long-press, so the text cannot be copied
        // out.
        edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edit.setTextIsSelectable(false);
        edit.setLongClickable(false);
    }

    public static VisualTransformation transform(String s, VisualTransformation base) {
        return PanelPrivacy.isAddress(s) ? new PasswordVisualTransformation('\u2022') : base;
    }
}
