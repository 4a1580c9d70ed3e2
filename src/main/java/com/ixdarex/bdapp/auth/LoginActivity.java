/*
 * Logs a user in with phone number, password and a four-character PIN, checked against records in
 * the Firebase Realtime Database before a Firebase Auth sign-in. The login button validates the
 * input locally, then calls doLogin. doLogin queries the "users" node by phone, compares password
 * and PIN with the stored record and checks two account flags. It then saves the uid, PIN and
 * password through SharedPreferencesManager and signs in with the record's email. A Loading dialog
 * stays up through these steps, and its text changes at each stage. A country picker, defaulting
 * to "BD", only updates a label and the selected-country fields.
 */
package com.ixdarex.bdapp.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.hbb20.CountryCodePicker;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.activity.MainActivity;
import com.ixdarex.bdapp.extra.Helper;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.models.UserModel;
import com.ixdarex.bdapp.samples.Loading;

public class LoginActivity extends AppCompatActivity {

    public Button loginBtn;
    public EditText numberEt, passwordEt, pinEt;
    public FirebaseAuth mAuth;
    public Loading loading;
    public SharedPreferencesManager preferencesManager;
    public CountryCodePicker countryCodePicker;
    /**
     * selectedCountryCode and selectedCountryName are filled by the change listener registered in
     * getCountryCode. defaultCountry holds the picker's default country name, which is shown
     * before any change.
     */
    public String selectedCountryCode, selectedCountryName, defaultCountry;
    public TextView countryTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initView must run first, because clickView attaches listeners to the views and picker
        // that it looks up.
        initView();
        clickView();
    }

    private void initView() {
        loginBtn = findViewById(R.id.loginBtn);
        numberEt = findViewById(R.id.numberEt);
        passwordEt = findViewById(R.id.passwordEt);
        pinEt = findViewById(R.id.pinEt);
        countryTv = findViewById(R.id.countryTv);

        countryCodePicker = findViewById(R.id.countryCodePicker);
        countryCodePicker.setDefaultCountryUsingNameCode("BD");
        countryCodePicker.setAutoDetectedCountry(true);
        // The name comes from the default country, not from an auto-detected one, so the label
        // always starts with the default's name.
        defaultCountry = countryCodePicker.getDefaultCountryName();
        countryTv.setText(defaultCountry);

        mAuth = FirebaseAuth.getInstance();
        loading = new Loading(this);
        preferencesManager = new SharedPreferencesManager(this);
    }

    private void clickView() {

        TextView registerLay = findViewById(R.id.registerLay);
        registerLay.setOnClickListener(v -> {
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
        });

        TextView forgotLay = findViewById(R.id.forgotLay);
        forgotLay.setOnClickListener(v -> {
            // Only shows a fixed toast; nothing else runs on this tap.
            Toast.makeText(this, "\u0986\u09aa\u09a8\u09be\u09b0 \u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1 \u099f\u09bf \u09b0\u09bf\u09b8\u09c7\u099f \u0995\u09b0\u09a4\u09c7 \u0985\u09cd\u09af\u09be\u09a1\u09ae\u09bf\u09a8 \u098f\u09b0 \u09b8\u09be\u09a5\u09c7 \u09af\u09cb\u0997\u09be\u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8, \u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6\u0964 ", Toast.LENGTH_SHORT).show();
        });

        countryTv.setOnClickListener(v -> countryCodePicker.launchCountrySelectionDialog());

        loginBtn.setOnClickListener(v -> {
            String number = numberEt.getText().toString().trim();
            String password = passwordEt.getText().toString().trim();
            String pin = pinEt.getText().toString().trim();

            // The checks run in order and stop at the first failure, so only one field shows an
            // error at a time. After trimming, the password needs at least 6 characters and the
            // PIN exactly 4: "123" and "12345" both fail.
            if (number.isEmpty()){
                numberEt.setError("Enter valid phone number");
                numberEt.setFocusable(true);
            }
            else if (password.isEmpty() || password.length() < 6){
                passwordEt.setError("Please set a pin at-least 6 characters");
                passwordEt.setFocusable(true);
            }
            else if (pin.length() != 4){
                pinEt.setError("Please set a pin at-least 4 characters");
                pinEt.setFocusable(true);
            }
            else {
                // The keyboard is hidden before doLogin opens the loading dialog.
                Helper.hideKeyboard(this);
                doLogin(number, password, pin);
            }
        });
        // Registers the picker listener once, during setup; it does not run on each login tap.
        getCountryCode();
    }

    /**
     * Each stage either dismisses the dialog with an error or moves on to the next check. The
     * order is password, then PIN, then isActive (must be true), then isStatus (must be false).
     */
    public final void doLogin(String number, String password, String pin) {
        loading.show();
        loading.setLoadingText("Checking...");
        // equalTo compares against the trimmed text exactly as typed; nothing from the country
        // picker is added to the number.
        Query query = FirebaseDatabase.getInstance().getReference().child("users")
                .orderByChild("phone")
                .equalTo(number);
        // A single-value listener reads once and then detaches, so later database changes do not
        // rerun the login.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    // Every matching child goes through the checks in turn. If several records
                    // share the phone, each one is processed.
                    for (DataSnapshot ds : dataSnapshot.getChildren()){
                        UserModel userModel = ds.getValue(UserModel.class);

                            if (userModel != null){
                                String uPassword = userModel.getPassword();
                                String uPin = userModel.getPin();

                                loading.show();
                                loading.setLoadingText("Checking password...");
                                if (uPassword.equals(password)){

                                    loading.show();
                                    loading.setLoadingText("Checking pin...");
                                    if (uPin.equals(pin)){
                                        boolean mActive = userModel.isActive();
                                        boolean mStatus = userModel.isStatus();

                                        // Login continues only when isActive is true and isStatus
                                        // is false. A true status goes to the else branch with its
                                        // own toast.
                                        if (mActive){
                                            if (!mStatus){
                                                String uid = userModel.getUid();

                                                // These values are written before the sign-in result
                                                // arrives, so they stay in preferences even if
                                                // signInWithEmailAndPassword fails.
                                                preferencesManager.saveUID("uid",uid);
                                                preferencesManager.savePIN("app_pin",pin);
                                                preferencesManager.savePassword("pass",password);

                                                String email = userModel.getEmail();
                                                loading.show();
                                                loading.setLoadingText("Checking user...");
                                                // Firebase Auth gets the record's email with the
                                                // typed password, so the Auth account's password has
                                                // to match the one checked above.
                                                mAuth.signInWithEmailAndPassword(email,password).addOnCompleteListener(task -> {
                                                    if (task.isSuccessful()){
                                                        // Waits 500 ms before dismissing the dialog and
                                                        // opening MainActivity. finish() removes the login
                                                        // screen from the back stack.
                                                        new Handler().postDelayed(() -> {
                                                            loading.dismiss();
                                                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        },500);
                                                    }else{
                                                        loading.dismiss();
                                                        Toast.makeText(LoginActivity.this, "Login failed: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }else {
                                                loading.dismiss();
                                                Toast.makeText(LoginActivity.this, "\u0986\u09aa\u09a8\u09be\u09b0 \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u09ac\u09cd\u09b2\u0995 \u0995\u09b0\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
                                            }
                                        }else {
                                            loading.dismiss();
                                            Toast.makeText(LoginActivity.this, "\u0986\u09aa\u09a8\u09be\u09b0 \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u09b8\u0995\u09cd\u09b0\u09bf\u09af\u09bc \u0995\u09b0\u09a4\u09c7 \u0986\u09ae\u09be\u09a6\u09c7\u09b0 \u09b8\u09be\u09aa\u09cb\u09b0\u09cd\u099f \u09af\u09cb\u0997\u09be\u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_SHORT).show();
                                        }

                                    }else{
                                        loading.dismiss();
                                        pinEt.setFocusable(true);
                                        pinEt.setError("Wrong PIN. please try again!");
                                    }
                                }else {
                                    loading.dismiss();
                                    passwordEt.setFocusable(true);
                                    passwordEt.setError("Wrong Password. please try again!");
                                }
                            }
                    }
                }
                else{
                    // No child matched the phone, so the error is attached to the number field.
                    loading.dismiss();
                    numberEt.setFocusable(true);
                    numberEt.setError("No user found with phone number: " + number);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Called when the read fails, for example when the database rules deny it. The
                // error text is shown in a toast.
                loading.dismiss();
                Toast.makeText(LoginActivity.this, "DB: "+ databaseError.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Updates the label and both selected-country fields every time the user picks a country in
     * the dialog opened from countryTv.
     */
    public final void getCountryCode() {
        countryCodePicker.setOnCountryChangeListener(() -> {
            selectedCountryName = countryCodePicker.getSelectedCountryName();
            selectedCountryCode = countryCodePicker.getSelectedCountryCode();
            countryTv.setText(selectedCountryName);
        });
    }
}
