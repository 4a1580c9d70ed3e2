/*
 * Shows support cards that open Messenger, Telegram or WhatsApp, using contact values read live
 * from the support/sp_ node of the Realtime Database. onCreate shows a loading dialog and attaches
 * a persistent listener that fills fb, tg and wp. It then wires each card to build an ACTION_VIEW
 * intent from its value. The listener stays attached through data changes until onDestroy removes
 * it from the same path.
 */
package com.ixdarex.bdapp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.samples.Loading;

public class SupportActivity extends AppCompatActivity {

    public ImageView backBtn;
    public CardView tg_card, ms_card, wp_card;
    /**
     * These stay null until the first snapshot arrives, and each click handler does nothing while
     * its value is null. A later database change overwrites them in place.
     */
    public String fb, tg,wp;
    public Loading loading;
    public ValueEventListener supportListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        ms_card = findViewById(R.id.ms_card);
        tg_card = findViewById(R.id.tg_card);
        wp_card = findViewById(R.id.wp_card);
        backBtn = findViewById(R.id.backBtn);


        loading = new Loading(this);
        loading.show();
        loading.setLoadingText("Loading...");

        // addValueEventListener returns the listener, and it is kept so onDestroy can detach it.
        // The listener fires now and again on every change, and it dismisses the loading dialog
        // each time.
        supportListener = FirebaseDatabase.getInstance().getReference().child("support").child("sp_")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){
                            fb = dataSnapshot.child("fb").getValue(String.class);
                            tg = dataSnapshot.child("tg").getValue(String.class);
                            wp = dataSnapshot.child("wp").getValue(String.class);
                        }
                        else {
                            // When the node is missing, all three values stay null, so every card
                            // ignores taps.
                            Toast.makeText(SupportActivity.this, "Something went wrong...", Toast.LENGTH_SHORT).show();
                        }
                        //Loading Dismiss
                        loading.dismiss();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        loading.dismiss();
                        Toast.makeText(SupportActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });


        ms_card.setOnClickListener(view -> {
            if (fb == null) return;
            // Messenger's custom scheme has no web fallback. Without an app that handles it,
            // startActivity throws and the install toast is shown.
            Uri uri = Uri.parse("fb-messenger://user/"+fb);
            Intent ms = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(ms);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(SupportActivity.this,
                        "Please Install Facebook Messenger",
                        Toast.LENGTH_LONG).show();
            }
        });

        tg_card.setOnClickListener(view -> {
            if (tg == null) return;
            try {
                Intent tg = new Intent(Intent.ACTION_VIEW);
                // this.tg is needed here because the local Intent named tg shadows the field. An
                // https link can also be opened by a browser.
                tg.setData(Uri.parse("https://t.me/"+this.tg));
                startActivity(tg);
            }
            catch (ActivityNotFoundException e) {
                Toast.makeText(SupportActivity.this,
                        "Please Install Telegram",
                        Toast.LENGTH_LONG).show();
            }
        });

        wp_card.setOnClickListener(view -> {
            if (wp == null) return;
            try {
                // The stored value is appended right after +88, so it has to be saved without that
                // country prefix.
                Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=+88"+wp);
                Intent whatsapp_intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(whatsapp_intent);
            }
            catch (ActivityNotFoundException ex) {
                Toast.makeText(SupportActivity.this,
                        "Whatsapp app not installed in your phone",
                        Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        });

        backBtn.setOnClickListener(view -> finish());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This must use the same support/sp_ path as the attach call, or the listener stays
        // registered after the activity is gone.
        FirebaseDatabase.getInstance().getReference().child("support").child("sp_").removeEventListener(supportListener);
    }
}
