package otter.camera.customwidgets.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alerts shown the same way across the app.
 */
public class AppDialog {

    /**
     * An alert with the given title and message and an OK button that closes it. The type, such
     * as "error", names the kind of alert.
     */
    public static void sweetAlert(Context context, String type, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
