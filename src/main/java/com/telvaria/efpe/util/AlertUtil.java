package com.telvaria.efpe.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Simple alerts with a title, a message and an OK button.
 */
public class AlertUtil
{
    public interface Callback {
        public void done();
    }

    public static void message(Context context, String title, String message)
    {
        message(context, title, message, null);
    }

    /**
     * The callback, if any, is called once the alert is dismissed, by OK or by the back key.
     */
    public static void message(Context context, String title, String message, final Callback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        if (callback != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    callback.done();
                }
            });
        }
        dialog.show();
    }
}
