/*
 * A dialog with three forms, of which showLay makes exactly one visible at a time. Each handler
 * validates against values kept in SharedPreferencesManager, shows the loading dialog, and funnels
 * into updateUser. updateUser writes the fields to users/{uid} and, only after success, updates
 * the saved copy through the Runnable it is given. The password path adds an earlier step: the
 * sign-in password changes first, and the database write follows only if that succeeds. onCreate
 * finds the views, so show() must come before any set...Lay call or handler.
 */
package com.ixdarex.bdapp.samples;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.Helper;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Changes the password, the PIN or the name of the logged-in user. Call show() first, then the
 * set...Lay(true) of the one form to show.
 */
public class Change extends Dialog {

    public LinearLayout passwordLay, pinLay, nameLay;
    public EditText oldPasswordEt, newPasswordEt, oldPinEt, newPinEt, nameEt;
    public Button passwordBtn, pinBtn, nameBtn;
    public ImageView closeBtn;
    public Loading loading;
    public SharedPreferencesManager preferencesManager;

    public Change(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_dialog);

        passwordLay = findViewById(R.id.passwordLay);
        pinLay = findViewById(R.id.pinLay);
        nameLay = findViewById(R.id.nameLay);
        oldPasswordEt = findViewById(R.id.oldPasswordEt);
        newPasswordEt = findViewById(R.id.newPasswordEt);
        oldPinEt = findViewById(R.id.oldPinEt);
        newPinEt = findViewById(R.id.newPinEt);
        nameEt = findViewById(R.id.nameEt);
        passwordBtn = findViewById(R.id.passwordBtn);
        pinBtn = findViewById(R.id.pinBtn);
        nameBtn = findViewById(R.id.nameBtn);
        closeBtn = findViewById(R.id.closeBtn);
        // This dialog's own loading indicator. Each handler shows it, and it is dismissed when the
        // write completes or the password change fails.
        loading = new Loading(getContext());
        preferencesManager = new SharedPreferencesManager(getContext());

        closeBtn.setOnClickListener(v -> dismiss());
        passwordBtn.setOnClickListener(v -> changePassword());
        pinBtn.setOnClickListener(v -> changePin());
        nameBtn.setOnClickListener(v -> changeName());

        // The transparent window background lets only the layout's own shape show. With
        // setCancelable(false), back presses and outside taps do nothing, leaving closeBtn and a
        // successful update as the only ways out.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        setCancelable(false);
    }

    public void setPasswordLay(boolean show) {
        showLay(passwordLay, show);
    }

    public void setPinLay(boolean show) {
        showLay(pinLay, show);
    }

    public void setNameLay(boolean show) {
        showLay(nameLay, show);
    }

    /**
     * All three forms are hidden before the chosen one is set. A call with false therefore leaves
     * every form hidden, and two calls never leave two forms showing.
     */
    private void showLay(LinearLayout lay, boolean show) {
        passwordLay.setVisibility(View.GONE);
        pinLay.setVisibility(View.GONE);
        nameLay.setVisibility(View.GONE);
        lay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public final void changePassword() {
        String oldPassword = oldPasswordEt.getText().toString().trim();
        String newPassword = newPasswordEt.getText().toString().trim();

        // The old password is compared with the copy saved under "pass", not checked with the auth
        // service. If nothing was saved, getPassword returns null and equals fails, so every entry
        // is rejected.
        if (!oldPassword.equals(preferencesManager.getPassword())) {
            oldPasswordEt.setError("Wrong Password...");
            oldPasswordEt.setFocusable(true);
        } else if (newPassword.length() < 6) {
            newPasswordEt.setError("Password must be at-least 6 characters");
            newPasswordEt.setFocusable(true);
        } else {
            Helper.hideDialogKeyboard(getWindow());
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // A null current user raises AssertionError here, before the loading dialog appears.
            if (user == null)
                throw new AssertionError();

            loading.show();
            loading.setLoadingText("Updating...");
            // The auth service must accept the new password before anything is written. If it
            // refuses, the dialog stays open with the inputs intact.
            user.updatePassword(newPassword).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("password", newPassword);
                    // The Runnable updates the local "pass" entry only after the database write
                    // also succeeds.
                    updateUser(map, () -> preferencesManager.savePassword("pass", newPassword));
                } else {
                    loading.dismiss();
                    Toast.makeText(getContext(), "Password change failed...", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public final void changePin() {
        String oldPin = oldPinEt.getText().toString().trim();
        String newPin = newPinEt.getText().toString().trim();

        // Checked against the PIN saved under "app_pin". For example, a saved "1234" matches the
        // input " 1234" after trim.
        if (!oldPin.equals(preferencesManager.getPIN())) {
            oldPinEt.setError("Wrong Pin...");
            oldPinEt.setFocusable(true);
        } else if (!newPin.matches("\\d{4}")) {
            newPinEt.setError("Pin must be 4 digits");
            newPinEt.setFocusable(true);
        } else {
            Helper.hideDialogKeyboard(getWindow());
            loading.show();
            loading.setLoadingText("Updating...");
            Map<String, Object> map = new HashMap<>();
            map.put("pin", newPin);
            updateUser(map, () -> preferencesManager.savePIN("app_pin", newPin));
        }
    }

    public final void changeName() {
        String name = nameEt.getText().toString().trim();

        if (name.isEmpty()) {
            nameEt.setError("Enter your name...");
            nameEt.setFocusable(true);
        } else {
            Helper.hideDialogKeyboard(getWindow());
            loading.show();
            loading.setLoadingText("Updating...");
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            // The name has no local copy, so the success step is an empty Runnable.
            updateUser(map, () -> { });
        }
    }

    /** Writes map into users/{uid}; on success runs saveLocal, clears the forms and closes. */
    private void updateUser(Map<String, Object> map, Runnable saveLocal) {
        // The uid comes from preferences, not from the auth user, so it must already be saved
        // under "uid". updateChildren changes only the keys in map, leaving balance and the rest
        // of the record as they are.
        FirebaseDatabase.getInstance().getReference("users")
                .child(preferencesManager.getUID())
                .updateChildren(map)
                .addOnCompleteListener(task -> {
                    // Dismissed on both outcomes. After a failure, the dialog and its inputs
                    // remain for another try.
                    loading.dismiss();
                    if (task.isSuccessful()) {
                        saveLocal.run();
                        // All five inputs are cleared, not only the form just used, so reopening
                        // this same dialog object shows empty fields.
                        for (EditText et : new EditText[]{oldPasswordEt, newPasswordEt, oldPinEt, newPinEt, nameEt})
                            et.setText("");
                        Toast.makeText(getContext(), "Updated successfully", Toast.LENGTH_SHORT).show();
                        dismiss();
                    } else {
                        Toast.makeText(getContext(), "Update failed...", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
