/*
 * Lets the signed-in user look up a recipient by an 11-character phone number and, when one is
 * found, hands that user record to a SendMoney dialog. onCreate builds the views and auth state
 * through initViews, which then wires the clicks in clickView. The search button validates the
 * input and calls searchNumber, which runs a one-shot query on the users node. A Loading dialog
 * covers the query and is dismissed when results or an error arrive.
 */
package com.ixdarex.bdapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.Helper;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.models.UserModel;
import com.ixdarex.bdapp.samples.Loading;
import com.ixdarex.bdapp.samples.SendMoney;

public class SendMoneyActivity extends AppCompatActivity {

    //xml init
    public ImageView backBtn;
    public EditText numberEt;
    public Button searchBtn;
    public Loading loading;
    public SendMoney sendMoney;

    //Auth init
    public FirebaseAuth mAuth;
    public FirebaseUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money);

        //View init Method...
        initViews();

    }
    //Our Custom method...
    private void initViews() {
        //init
        backBtn = findViewById(R.id.backBtn);
        numberEt = findViewById(R.id.numberEt);
        searchBtn = findViewById(R.id.searchBtn);
        loading = new Loading(this);
        sendMoney = new SendMoney(this);

        //Auth init
        mAuth = FirebaseAuth.getInstance();
        // user is read once, when the screen is created. searchNumber later compares against its
        // uid, so a user must be signed in when this activity opens.
        user = mAuth.getCurrentUser();
        //view click method
        clickView();
    }

    private void clickView() {

        //back btn
        backBtn.setOnClickListener(v -> finish());
        //Search Btn...
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = numberEt.getText().toString().trim();

                //validating number
                if (number.length() != 11){
                    // Only the length is checked, so any trimmed input of exactly 11 characters
                    // passes. Input of 10 or 12 characters sets this error and focuses the field.
                    numberEt.setError("Number must-be 11 digits...");
                    numberEt.requestFocus();
                    numberEt.setFocusable(true);
                }
                else {
                    //hide keyboard...
                    Helper.hideKeyboard(SendMoneyActivity.this);

                    // The keyboard is hidden before the search, so it does not cover the loading
                    // dialog or the dialog that follows.
                    searchNumber(number);
                }
            }
        });
    }

    /**
     * Shows the loading dialog and then queries users for an exact phone match. Depending on the
     * result, it either opens the transfer dialog or sets an error on the number field.
     */
    public final void searchNumber(String number) {

        loading.show();
        loading.setLoadingText("Searching...");
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("users");
        // The match is exact on the phone child, so the stored value must have the same format as
        // the typed one.
        Query query = reference.orderByChild("phone").equalTo(number);
        // The single-value listener fires once and then detaches, so each search starts a fresh
        // query.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()){
                    // Each matching child is handled in turn, so duplicate phone entries would run
                    // the dialog logic once per match.
                    for (DataSnapshot snapshot: dataSnapshot.getChildren()){
                            UserModel user_obj = snapshot.getValue(UserModel.class);
                            if (user_obj != null){
                                // Uids are compared rather than phone numbers, which stops a
                                // transfer to the current user's own account.
                                if (user_obj.getUid().equals(user.getUid())){

                                    //Error....
                                    numberEt.setFocusable(true);
                                    // Sets an error on the number field instead of opening the
                                    // transfer dialog.
                                    numberEt.setError("নিজের নাম্বার এ সেন্ড-মানি করা যাবে না...");
                                }
                                else {
                                    //send transferred money value to all user details...
                                    sendMoney.show();
                                    // Passes the transfer dialog the found recipient, the shared
                                    // loading dialog, the sender's name from the static
                                    // DashboardFragment.name, the sender's uid and the input
                                    // field.
                                    sendMoney.transferredMoneyUserDetails(
                                            user_obj,
                                            loading,
                                            DashboardFragment.name,
                                            user.getUid(),
                                            numberEt
                                    );
                                }
                                //loading close
                                loading.dismiss();
                        }
                    }
                }
                else{
                    //loading close
                    loading.dismiss();
                    numberEt.setFocusable(true);
                    // No user has this phone number, so loading is closed first and then the error
                    // is shown on the field.
                    numberEt.setError("\u0995\u09cb\u09a8\u09cb \u09a8\u09be\u09ae\u09cd\u09ac\u09be\u09b0 \u0996\u09c1\u099c\u09c7 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df \u09a8\u09bf");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                loading.dismiss();
                // The database error text is shown with a "DB: " prefix after the loading dialog
                // closes.
                Toast.makeText(SendMoneyActivity.this, "DB: " + error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
