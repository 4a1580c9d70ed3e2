/*
 * Shows a title and a notice body in a dialog with a transparent window background that the back
 * key and outside touches cannot cancel. The close icon is its only way out. setNotice writes
 * straight into views bound in onCreate, so the dialog must be shown or created before setNotice
 * is called.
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

public class Notice extends Dialog {

    public TextView titleTv, noticeTv;
    public Notice(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_lay);

        titleTv = findViewById(R.id.titleTv);
        noticeTv = findViewById(R.id.noticeTv);
        ImageView closeBtn= findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(v -> dismiss());

        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        setCancelable(false);

    }


    /**
     * Has no null guard, unlike Loading, so calling it before onCreate throws
     * NullPointerException.
     */
    public void setNotice(String title, String notice) {
        titleTv.setText(title);
        noticeTv.setText(notice);
    }
}
