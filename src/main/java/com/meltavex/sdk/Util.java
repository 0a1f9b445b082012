/*
 * Shows short toasts in the centre of the screen using the app's own toast layout, either with a
 * given message or with a string resource formatted with arguments.
 */
package com.meltavex.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Util {

    public static void showToast(Context context,String message) {

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View layout = View.inflate(context, R.layout.toast, null);
        TextView textView = layout.findViewById(R.id.txt_toast_toast);
        textView.setText(message);

        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context,int stringID,Object... args) {

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View layout = View.inflate(context, R.layout.toast, null);
        TextView textView = layout.findViewById(R.id.txt_toast_toast);
        // The resource text is a format pattern: with "%d coins" and 5 the toast reads "5 coins";
        // String.format uses the default locale.
        textView.setText(String.format(context.getString(stringID),args));

        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

}
