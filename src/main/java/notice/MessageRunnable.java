package notice;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message on the UI thread it is posted to.
 */
public final class MessageRunnable implements Runnable {
    public final Context context;
    public final String message;

    public MessageRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
