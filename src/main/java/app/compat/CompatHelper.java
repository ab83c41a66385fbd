/*
 * Thin static wrappers that each forward one setting to an Android notification builder,
 * window-insets builder or SSL socket; the session-ticket wrapper always passes true, so it can
 * only enable tickets.
 */
package app.compat;

import android.app.Notification;
import android.graphics.Insets;
import android.net.ssl.SSLSockets;
import android.view.WindowInsets;

import javax.net.ssl.SSLSocket;

public final class CompatHelper {
    public static void allowSystemContextualActions(Notification.Builder builder, boolean allow) {
        builder.setAllowSystemGeneratedContextualActions(allow);
    }

    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void enableSessionTickets(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }
}
