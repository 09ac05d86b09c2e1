package recycleview.huanglinqing.com.dialogutils;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for the DialogUtils library, which is not served here: its loading dialog, an
 * AppCompat AlertDialog with a spinner and the message, shown and handed back to the caller.
 */
public class DialogUtils {
    public static AlertDialog dialogloading(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setView(new ProgressBar(context))
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
