/*
 * Shows three contact cards and opens a chat in Messenger, Telegram or WhatsApp for whichever card
 * is tapped. onCreateView starts a live Realtime Database listener on support/sp_ that copies its
 * fb, tg and wp children into fields, and each card's click handler builds its link from the
 * matching field at tap time. onDestroyView detaches that listener again.
 */
package com.ixdarex.bdapp.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.samples.Loading;

public class SupportFragment extends Fragment {

    public CardView ms_card, tg_card, wp_card;
    /**
     * Contact ids read from the database. Each is null until the node has been read, and becomes
     * null again if a later snapshot lacks that child, because getValue returns null for a missing
     * child.
     */
    public String fb, tg, wp;
    public Loading loading;
    /**
     * Kept so onDestroyView can pass the same instance to removeEventListener;
     * addValueEventListener returns the listener it was given.
     */
    public ValueEventListener supportListener;

    public SupportFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_support, container, false);

        ms_card = v.findViewById(R.id.ms_card);
        tg_card = v.findViewById(R.id.tg_card);
        wp_card = v.findViewById(R.id.wp_card);

        // The loading dialog is shown before the listener is attached and is dismissed in
        // onDataChange, or in onCancelled when the read is refused.
        loading = new Loading(getContext());
        loading.show();
        loading.setLoadingText("Loading...");
        // addValueEventListener keeps listening, so fb, tg and wp are refreshed whenever the node
        // changes, not just once, until the view is destroyed.
        supportListener = FirebaseDatabase.getInstance().getReference()
                .child("support")
                .child("sp_")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing node leaves the previous fb, tg and wp values untouched and
                        // only shows a toast.
                        if (snapshot.exists()) {
                            fb = snapshot.child("fb").getValue(String.class);
                            tg = snapshot.child("tg").getValue(String.class);
                            wp = snapshot.child("wp").getValue(String.class);
                        } else
                            Toast.makeText(getContext(), "Something went wrong...", Toast.LENGTH_SHORT).show();
                        // Dismissed after either branch, so every delivered snapshot closes the
                        // dialog.
                        loading.dismiss();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // Concatenating with an empty string turns a null message into the text
                        // "null" instead of passing null to makeText.
                        Toast.makeText(getContext(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                        loading.dismiss();
                    }
                });

        // Until the first onDataChange arrives fb, tg and wp are null, and a tap does nothing.
        ms_card.setOnClickListener(v1 -> {
            if (fb == null) return;
            // fb goes as-is into the path of a fb-messenger URI. startActivity throws
            // ActivityNotFoundException when no installed app handles that scheme, and the catch
            // turns that into a toast.
            Uri uri = Uri.parse("fb-messenger://user/" + fb);
            Intent messenger = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(messenger);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
            }
        });

        tg_card.setOnClickListener(v1 -> {
            if (tg == null) return;
            try {
                Intent telegram = new Intent(Intent.ACTION_VIEW);
                // An https link can also be opened by a browser, so this catch fires only when no
                // app at all claims the URL.
                telegram.setData(Uri.parse("https://t.me/" + tg));
                startActivity(telegram);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Please Install Telegram", Toast.LENGTH_LONG).show();
            }
        });

        wp_card.setOnClickListener(v1 -> {
            if (wp == null) return;
            try {
                // wp is appended right after the fixed +88 prefix in the phone parameter, e.g. a
                // stored 123 gives phone=+88123. A stored value that already carries the prefix
                // ends up with it twice.
                Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=+88" + wp);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        });


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same support/sp_ path and the stored instance, so the listener registered in
        // onCreateView is the one that gets detached.
        FirebaseDatabase.getInstance().getReference().child("support").child("sp_").removeEventListener(supportListener);
    }
}
