/*
 * Filters login error text through a fixed list: exact matches, with case and any trailing period
 * counting, come back unchanged. Any other text, including null, is replaced by one generic
 * message.
 */
package com.zenvaria.tv;

/** Passes known login error messages through and replaces any other
 * message with a generic one. */
public final class LoginErrorMessages {
    public static String safe(String raw) {
        if ("Please select a service".equals(raw)
            || "Username and password are required".equals(raw)) return raw;
        if ("Invalid credentials".equals(raw)
            || "Invalid credentials.".equals(raw)
            || "Invalid username or password".equals(raw)
            || "Invalid username or password.".equals(raw)
            || "Invalid login credentials".equals(raw)) return raw;
        if ("Login failed".equals(raw)) return raw;
        if ("Provider account is not active.".equals(raw)
            || "Provider account has expired.".equals(raw)
            || "Provider login timed out on this device. Please retry."
            .equals(raw)
            || "Device limit reached".equals(raw)
            || "Account expired".equals(raw)
            || "Account disabled".equals(raw)) return raw;
        if ("Unable to connect. Please try again later.".equals(raw)) return raw;
        // Null and unknown texts reach this point, because equals called on a string literal
        // returns false for null.
        return "Unable to sign in. Check your details or try again later.";
    }
}
