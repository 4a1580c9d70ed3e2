/*
 * Static UI helpers: hiding the soft keyboard for an activity or any window, and writing an
 * epoch-milliseconds string into a TextView as a readable date.
 */
package com.ixdarex.bdapp.extra;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Helper {

    public static void hideKeyboard(Activity activity) {
        // An activity is handled through its own window, so both helpers share one code path.
        hideDialogKeyboard(activity.getWindow());
    }

    public static void hideDialogKeyboard(Window window) {
        InputMethodManager imm = (InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token identifies which window's input should close. Flags 0 adds
        // no conditions to the hide request.
        imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
    }

    /** Shows epoch milliseconds (as a string) as e.g. "05 Mar 2024, 02:30 PM". */
    public static void dateTime(TextView textView, String millis) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault());
        // Long.parseLong throws NumberFormatException on a null or non-numeric string. The device
        // locale decides the month and AM/PM text.
        textView.setText(format.format(new Date(Long.parseLong(millis))));
    }
}
