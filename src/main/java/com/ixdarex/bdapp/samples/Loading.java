/*
 * Shows a progress message in a dialog with a transparent window background that the user cannot
 * cancel. Callers show() it first, because the message view is bound only in onCreate;
 * setLoadingText silently ignores text set before then.
 */
package com.ixdarex.bdapp.samples;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixdarex.bdapp.R;

import java.util.Objects;

public class Loading extends Dialog {
    public TextView loadingText;

    public Loading(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        loadingText = findViewById(R.id.msgTv);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        setCancelable(false);
    }

    public void setLoadingText(String text) {
        // loadingText stays null until onCreate, which show() triggers on first display.
        if (loadingText != null)
            loadingText.setText(text);
    }
}
