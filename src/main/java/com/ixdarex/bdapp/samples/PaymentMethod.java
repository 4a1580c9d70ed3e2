/*
 * Collects a manual add-money request for one payment method. addMoneyRequest must run after the
 * dialog is created, since it wires the buttons bound in onCreate. On a valid submit it passes the
 * input to requestAddMoney. requestAddMoney writes an addMoney entry and a matching history entry
 * to the Realtime Database root in one updateChildren call, keyed by the same millisecond
 * timestamp. On success it clears the fields, notifies the admin token and shows the shared
 * Success dialog; on failure it shows a toast and leaves this dialog open.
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
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.Helper;
import com.ixdarex.bdapp.extra.SendNotification;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.models.PaymentMethodModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PaymentMethod extends Dialog {

    public EditText amountEt, senderNumberEt, transactionIDEt;
    public Button submitBtn;
    public ImageView cancelBtn;
    /**
     * Shared between submissions and shown over this dialog while the write runs.
     */
    public Loading loading;
    public SharedPreferencesManager preferencesManager;
    public Success successDialog;

    public PaymentMethod(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_method_lay);

        cancelBtn = findViewById(R.id.closeBtn);
        amountEt = findViewById(R.id.amountEt);
        senderNumberEt = findViewById(R.id.senderNumberEt);
        transactionIDEt = findViewById(R.id.transactionIDEt);
        submitBtn = findViewById(R.id.submitBtn);
        loading = new Loading(getContext());
        preferencesManager = new SharedPreferencesManager(getContext());
        successDialog = new Success(getContext());

        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        setCancelable(false);
    }

    /**
     * The model is captured by the listener, so the method name recorded is the one passed on the
     * latest call.
     */
    public void addMoneyRequest(PaymentMethodModel model){
        cancelBtn.setOnClickListener(v -> dismiss());

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountEt.getText().toString().trim();
                String senderNumber = senderNumberEt.getText().toString().trim();
                String transactionId = transactionIDEt.getText().toString().trim();

                // Checks run in order and stop at the first failure, so only one field shows an
                // error at a time. The amount is only checked for being non-empty and is stored as
                // typed, never parsed.
                if (amount.isEmpty()) {
                    amountEt.setError("টাকার পরিমাণ লিখুন...");
                    amountEt.setFocusable(true);
                } else if (senderNumber.length() != 11) {
                    senderNumberEt.setError("নাম্বার অবশ্যই ১১ সংখার দিতে হবে...");
                    senderNumberEt.setFocusable(true);
                } else if(transactionId.isEmpty()) {
                    transactionIDEt.setError("অবশ্যই ট্রানজেকশন আইডি দিতে হবে...");
                    transactionIDEt.setFocusable(true);
                } else {
                    // The keyboard is hidden before the loading dialog appears over this one.
                    Helper.hideDialogKeyboard(getWindow());
                    requestAddMoney(amount, senderNumber, transactionId, model);
                }
            }
        });
    }

    /**
     * Both maps carry status "pending"; this method records the request and changes no balance.
     * Calling it directly skips the field checks done in addMoneyRequest.
     */
    public final void requestAddMoney(String amount, String senderNumber, String transactionId, PaymentMethodModel model) {

        loading.show();
        loading.setLoadingText("Loading...");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The same value becomes the child key under both paths and the stored time, so a request
        // and its history entry can be matched by key.
        long timestamp = System.currentTimeMillis();

        // No signed-in user ends the call with an AssertionError while the loading dialog is still
        // showing.
        if(user == null)
            throw new AssertionError();

        Map<String,Object> addMoneyMap = new HashMap<>();
        addMoneyMap.put("name", "Add Money");
        addMoneyMap.put("amount", amount);
        addMoneyMap.put("email", user.getEmail());
        addMoneyMap.put("trxID", transactionId);
        addMoneyMap.put("type", model.getMethodName());
        addMoneyMap.put("number", senderNumber);
        addMoneyMap.put("status", "pending");
        // Only the request map carries the device token; the history map has the same fields
        // without it.
        addMoneyMap.put("token", preferencesManager.getToken("token"));
        addMoneyMap.put("time", String.valueOf(timestamp));
        addMoneyMap.put("uid", user.getUid());

        Map<String,Object> historyMap = new HashMap<>();
        historyMap.put("name", "Add Money");
        historyMap.put("amount", amount);
        historyMap.put("email", user.getEmail());
        historyMap.put("trxID", transactionId);
        historyMap.put("type", model.getMethodName());
        historyMap.put("number", senderNumber);
        historyMap.put("status", "pending");
        historyMap.put("time", String.valueOf(timestamp));
        historyMap.put("uid", user.getUid());

        // The request and its history entry are written together: both or none
        Map<String,Object> request = new HashMap<>();
        // With a timestamp of 123 the keys are "addMoney/123" and "history/123", both relative to
        // the database root.
        request.put("addMoney/" + timestamp, addMoneyMap);
        request.put("history/" + timestamp, historyMap);

        FirebaseDatabase.getInstance().getReference().updateChildren(request)
                .addOnCompleteListener(task -> {
                            if (task.isSuccessful()){
                                // Dismissing this dialog before showing success leaves only the
                                // Success dialog on screen.
                                dismiss();
                                loading.dismiss();

                                amountEt.setText("");
                                senderNumberEt.setText("");
                                transactionIDEt.setText("");

                                // The admin is notified only after the write succeeds, so a failed
                                // write never sends a notification.
                                SendNotification.sendNotification(getContext(),preferencesManager.getAdminToken("adToken"),"Add Balance Request", "You have received a new Add Balance request. ");

                                successDialog.show();
                            }else{
                                // The dialog stays open with the typed values intact, so the user
                                // can submit again.
                                Toast.makeText(getContext(), "Add Money Failed...", Toast.LENGTH_SHORT).show();
                            }
                            // Runs on both outcomes, so the loading dialog is always closed when
                            // the task completes.
                            loading.dismiss();
                        });


    }
}
