/*
 * Collects name, phone, email, password and PIN, checks them in order, then creates the sign-in
 * account and writes the profile record for the new uid. clickView validates the fields and hands
 * off to doRegister, which runs two asynchronous steps in sequence. The profile write starts only
 * after account creation succeeds, and the loading dialog stays up across both steps. A failure at
 * either step shows a toast and keeps the screen open with the form filled.
 */
package com.ixdarex.bdapp.auth;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.Helper;
import com.ixdarex.bdapp.samples.Loading;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the sign-in account and users/{uid}. New users start inactive (support activates them),
 * then go back to login.
 */
public class RegisterActivity extends AppCompatActivity {

    public Button registerBtn;
    public EditText nameEt, numberEt, emailEt, passwordEt, pinEt;
    public TextView loginLay;
    public FirebaseAuth mAuth;
    public Loading loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();
        clickView();
    }

    private void initView() {
        registerBtn = findViewById(R.id.registerBtn);
        nameEt = findViewById(R.id.nameEt);
        numberEt = findViewById(R.id.numberEt);
        emailEt = findViewById(R.id.emailEt);
        passwordEt = findViewById(R.id.passwordEt);
        pinEt = findViewById(R.id.pinEt);
        loginLay = findViewById(R.id.loginLay);

        mAuth = FirebaseAuth.getInstance();
        loading = new Loading(this);
    }

    private void clickView() {
        // finish() returns to the screen below this one in the back stack, with nothing saved.
        loginLay.setOnClickListener(v -> finish());

        registerBtn.setOnClickListener(v -> {
            String name = nameEt.getText().toString().trim();
            String number = numberEt.getText().toString().trim();
            String email = emailEt.getText().toString().trim();
            String password = passwordEt.getText().toString().trim();
            String pin = pinEt.getText().toString().trim();

            // Only the first failing field gets an error, checked top to bottom. For example, a
            // 10-character number with an empty email flags only the number. Lengths are measured
            // after trim, so " 1234 " counts as a 4-character PIN.
            if (name.isEmpty()) {
                nameEt.setError("Enter your name");
                nameEt.setFocusable(true);
            } else if (number.length() != 11) {
                numberEt.setError("Phone number must be 11 digits");
                numberEt.setFocusable(true);
            } else if (email.isEmpty()) {
                emailEt.setError("Enter your email");
                emailEt.setFocusable(true);
            } else if (password.length() < 6) {
                passwordEt.setError("Please set a password at-least 6 characters");
                passwordEt.setFocusable(true);
            } else if (pin.length() != 4) {
                pinEt.setError("Please set a 4 digit pin");
                pinEt.setFocusable(true);
            } else {
                Helper.hideKeyboard(this);
                doRegister(name, number, email, password, pin);
            }
        });
    }

    public final void doRegister(String name, String number, String email, String password, String pin) {
        loading.show();
        loading.setLoadingText("Creating account...");
        // If account creation fails, for example because the email is malformed or already
        // registered, the dialog is dismissed and nothing is written to the database.
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                loading.dismiss();
                Toast.makeText(RegisterActivity.this, "Registration failed...", Toast.LENGTH_SHORT).show();
                return;
            }
            // A successful task carries the created user, and that user's uid becomes the key of
            // the profile node.
            String uid = task.getResult().getUser().getUid();

            // The keys match UserModel's fields, so the record reads back into that class. balance
            // 0 and both flags false give every new account the same starting state.
            Map<String, Object> userMap = new HashMap<>();
            userMap.put("uid", uid);
            userMap.put("name", name);
            userMap.put("phone", number);
            userMap.put("email", email);
            userMap.put("password", password);
            userMap.put("pin", pin);
            userMap.put("balance", 0);
            userMap.put("photo", "");
            userMap.put("token", "");
            userMap.put("active", false);
            userMap.put("status", false);

            // setValue replaces the whole users/{uid} node with this map. If this write fails, the
            // sign-in account created above still exists, so a second attempt with the same email
            // stops at account creation.
            FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(userMap)
                    .addOnCompleteListener(task1 -> {
                        loading.dismiss();
                        if (task1.isSuccessful()) {
                            Toast.makeText(RegisterActivity.this, "Registration successful, please login", Toast.LENGTH_SHORT).show();
                            // The screen closes only on success, so after a failure the filled
                            // form stays for another try.
                            finish();
                        } else {
                            Toast.makeText(RegisterActivity.this, "Registration failed...", Toast.LENGTH_SHORT).show();
                        }
                    });
        });
    }
}
