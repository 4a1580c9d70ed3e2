/*
 * Shows a non-cancelable confirmation message with a close icon, and setMessage only works after
 * the dialog has been shown, because the text view is bound in onCreate.
 */
package com.ixdarex.bdapp.samples;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixdarex.bdapp.R;

import java.util.Objects;

public class Success extends Dialog {
    public TextView msgTv;

    public Success(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_dialog);

        ImageView closeBtn = findViewById(R.id.closeBtn);
        msgTv = findViewById(R.id.msgTv);

        // The close icon is the only way to dismiss this dialog, since it is set non-cancelable
        // below.
        closeBtn.setOnClickListener((view) -> dismiss());

        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));

        setCancelable(false);
    }

    /**
     * msgTv is null until onCreate has run, so call this after show.
     */
    public void setMessage(String message){
        msgTv.setText(message);
    }
}
