/*
 * Runs a one-shot phone sign-in for the login activity. It picks a private IPv4 LAN address,
 * starts a QrPairingServer there with the activity's service names and current selection, and
 * shows a dialog with a QR code of the server's URL. Credentials reported by the server are posted
 * to the main thread, written into the activity's spinner and fields, and the login button is
 * clicked. A static map keeps one instance per activity, so open replaces any earlier one. Cancel,
 * dismiss, timeout, errors and received credentials all end in close, which runs its teardown only
 * once.
 */
package com.zenvaria.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/** Shows a QR code for signing in from a phone and passes the received
 * credentials to the normal login form. */
public final class LocalQrLogin {
    /**
     * Holds the instance now shown for each activity, so a new open or a screen rebuild can find
     * and close the earlier one.
     */
    private static final Map<PanelLoginActivity, LocalQrLogin> active =
        new WeakHashMap<PanelLoginActivity, LocalQrLogin>();

    private final PanelLoginActivity activity;
    /**
     * Both the server callback and the three-minute timeout are posted to this main-looper
     * handler, so close can cancel both with one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private QrPairingServer server;
    private AlertDialog dialog;
    /**
     * Set by close and never cleared, so repeat teardown and late callbacks are ignored.
     */
    private boolean closed;

    private LocalQrLogin(PanelLoginActivity activity) {
        this.activity = activity;
    }

    public static void open(PanelLoginActivity activity) {
        // Closing first stops the earlier server and dialog, so two QR sessions never run for the
        // same activity.
        closeFor(activity);
        LocalQrLogin login = new LocalQrLogin(activity);
        // The instance is registered before show, so a close inside show (for example on failure)
        // removes this same entry.
        active.put(activity, login);
        login.show();
    }

    public static void closeFor(PanelLoginActivity activity) {
        LocalQrLogin login = active.remove(activity);
        if (login != null) login.close();
    }

    /**
     * Converts dp to pixels with rounding; for example, 190 dp at density 2.0 gives 380 px.
     */
    private static int dp(Context c, int value) {
        return Math.round(value * c.getResources()
            .getDisplayMetrics().density);
    }

    private static boolean privateV4(InetAddress address) {
        if (!(address instanceof Inet4Address) || address.isLoopbackAddress()
            || address.isLinkLocalAddress()) return false;
        byte[] bytes = address.getAddress();
        // Masking with 0xff turns a signed byte into 0–255; for example, byte -64 becomes 192.
        int first = bytes[0] & 0xff;
        int second = bytes[1] & 0xff;
        return first == 10
            || (first == 172 && second >= 16 && second <= 31)
            || (first == 192 && second == 168);
    }

    /** Prefer an up Wi-Fi/Ethernet interface, skipping tunnels and VPNs. */
    private static InetAddress lanAddress() throws Exception {
        // The `zenvaria.qr.address` setting names the address to serve on instead (tests, the start).
        String setting = System.getProperty("zenvaria.qr.address");
        // When the property is set, it wins outright and interface scanning is skipped.
        if (setting != null) return InetAddress.getByName(setting);
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        InetAddress fallback = null;
        // getNetworkInterfaces can return null, which the loop treats like an empty list.
        while (interfaces != null && interfaces.hasMoreElements()) {
            NetworkInterface iface = interfaces.nextElement();
            if (!iface.isUp() || iface.isLoopback()) continue;
            String name = iface.getName()
                .toLowerCase(Locale.US);
            if (name.startsWith("tun") || name.startsWith("tap")
                || name.startsWith("vpn")) continue;

            Enumeration<InetAddress> addresses =
                iface.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (!privateV4(address)) continue;
                // A private address on a wlan, wifi or eth interface returns at once; on any other
                // interface, only the first private address seen is kept as the fallback, and null
                // results if none is found.
                if (name.startsWith("wlan") || name.startsWith("wifi")
                    || name.startsWith("eth")) return address;
                if (fallback == null) fallback = address;
            }
        }
        return fallback;
    }

    /**
     * Builds a centered light-colored line with 8 dp above and below; the size is passed to
     * setTextSize, which reads it as scaled pixels.
     */
    private TextView text(String value, int sp) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(0xfff2f4f7);
        view.setTextSize(sp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp(activity, 8), 0, dp(activity, 8));
        return view;
    }

    private void show() {
        try {
            // Phone login needs a loaded, non-empty service list and an enabled login button;
            // otherwise it shows a toast and closes.
            if (activity.portals == null
                || activity.portals.isEmpty()
                || !activity.button.isEnabled()) {
                Toast.makeText(activity, "Wait for the services to finish "
                    + "loading.", Toast.LENGTH_LONG).show();
                close();
                return;
            }
            InetAddress ip = lanAddress();
            if (ip == null) {
                Toast.makeText(activity, "Connect this device to Wi-Fi "
                    + "or Ethernet first.", Toast.LENGTH_LONG).show();
                close();
                return;
            }
            // Names keep the same order as portals, so the index the server reports maps directly
            // to a spinner position.
            String[] names = new String[activity.portals.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = activity.portals.get(i).name;
            }
            server = new QrPairingServer(ip, names,
                activity.spinner.getSelectedItemPosition(),
                new QrPairingServer.Listener() {
                // The callback posts to the handler because it may run off the main thread, and
                // views must only be touched on the main thread.
                @Override public void onCredentials(final int index,
                    final String user, final String pass) {
                    // Hand the credentials to the main thread before touching the UI.
                    handler.post(new Runnable() {
                        @Override public void run() {
                            // Drops credentials that arrive after close or while the activity is
                            // finishing.
                            if (closed || activity.isFinishing()) return;
                            // Closes first so the dialog, server and timeout are gone before the
                            // login click runs.
                            close();
                            activity.autoLogin = false;
                            activity.spinner.setSelection(index);
                            activity.username.setText(user);
                            activity.password.setText(pass);
                            // Submits through the form's normal login path, using the values just
                            // filled in.
                            activity.button.performClick();
                        }
                    });
                }
            });

            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(dp(activity, 22), dp(activity, 14),
                dp(activity, 22), dp(activity, 14));
            layout.setBackgroundColor(0xff141921);
            layout.addView(text("Sign in with your phone", 21));
            TextView description = text("Scan this QR code using your "
                + "phone\u2019s camera.\nKeep your phone and TV on the same "
                + "Wi-Fi/network.", 13);
            description.setTextColor(0xffb7c0cd);
            layout.addView(description);

            ImageView qr = new ImageView(activity);
            qr.setContentDescription("QR code for temporary local TV "
                + "login");
            qr.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The URL is encoded at 600 px and then scaled down to fit the 190 dp square.
            qr.setImageBitmap(qrBitmap(server.getUrl()));
            LinearLayout.LayoutParams qrParams = new LinearLayout
                .LayoutParams(dp(activity, 190), dp(activity, 190));
            qrParams.topMargin = dp(activity, 8);
            qrParams.bottomMargin = dp(activity, 8);
            layout.addView(qr, qrParams);

            TextView expires = text("Single use \u2022 Expires in "
                + "3 minutes", 12);
            expires.setTextColor(0xffb7c0cd);
            layout.addView(expires);

            ScrollView scroll = new ScrollView(activity);
            scroll.addView(layout);
            // Both Cancel and dismissal call close; the closed flag makes the second call do
            // nothing.
            dialog = new AlertDialog.Builder(activity).setView(scroll)
                .setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface d,
                        int w) { close(); }
                }).create();
            dialog.setOnDismissListener(new DialogInterface
                .OnDismissListener() {
                @Override public void onDismiss(DialogInterface d) {
                    close();
                }
            });
            dialog.show();
            // Resizing happens after show, once the window exists; the width is the smaller of
            // screen width minus 32 dp and 480 dp. For example, a 1920 px screen at density 2
            // gives min(1856, 960) = 960 px.
            if (dialog.getWindow() != null) {
                int maximum = activity.getResources()
                    .getDisplayMetrics().widthPixels
                    - dp(activity, 32);
                dialog.getWindow().setLayout(Math.min(
                    maximum, dp(activity, 480)), WindowManager
                    .LayoutParams.WRAP_CONTENT);
            }

            // The server starts only after the dialog is up; any exception above jumps to the
            // catch block, which closes.
            server.start();
            // 180000 ms is three minutes, matching the label; close removes this callback, so it
            // fires only if the session is still open.
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    if (!closed) {
                        close();
                        Toast.makeText(activity,
                            "QR login expired. Open it again to retry.",
                            Toast.LENGTH_LONG).show();
                    }
                }
            }, 180000);
        } catch (Exception error) {
            // Close copes with partly built state, because server and dialog may still be null
            // here.
            close();
            Toast.makeText(activity, "Could not start phone login. "
                + "Use the normal sign-in form.", Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Encodes into a 600×600 matrix with a 4-module quiet zone; set modules become opaque black
     * and the rest opaque white, stored row by row at y * width + x.
     */
    private static Bitmap qrBitmap(String content) throws Exception {
        EnumMap<EncodeHintType, Object> hints =
            new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, 4);
        BitMatrix matrix = new QRCodeWriter().encode(content,
            BarcodeFormat.QR_CODE, 600, 600, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y)
                    ? 0xff000000 : 0xffffffff;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private void close() {
        if (closed) return;
        closed = true;
        // Passing null removes every pending callback, which cancels both the timeout and any
        // queued credentials runnable.
        handler.removeCallbacksAndMessages(null);
        if (server != null) server.close();
        // The entry is removed only if it still points at this instance, so closing an older
        // instance never drops a newer one.
        if (active.get(activity) == this) active.remove(activity);
        // Dismissing fires the dismiss listener, which calls close again and returns early on the
        // flag.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
