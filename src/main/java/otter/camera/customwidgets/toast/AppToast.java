package otter.camera.customwidgets.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts shown the same way across the app.
 */
public class AppToast {

    /**
     * A long toast at the bottom of the screen.
     */
    public static void lBottom(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
