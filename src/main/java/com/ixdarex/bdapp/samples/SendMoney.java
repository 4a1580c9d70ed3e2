/*
 * Shows a recipient's details in a dialog, checks the amount and PIN the sender types, and then
 * moves money through the Firebase Realtime Database. The caller shows the dialog first, so that
 * onCreate binds the views, and then calls transferredMoneyUserDetails to fill them and attach the
 * button listeners. Confirming runs sendMoney, which chains three asynchronous writes (balances,
 * sender history, receiver history), sends a notification and opens the Success dialog. The
 * sender's balance, phone, email and name are read from static fields of DashboardFragment, and
 * the Loading dialog and number field are owned by the caller.
 */
package com.ixdarex.bdapp.samples;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.SendNotification;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.models.UserModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SendMoney extends Dialog {

    /**
     * The view fields below are null until onCreate runs, which happens on the dialog's first show
     * or create.
     */
    public TextView userNameTv, transferredUserName, nameTv, emailTv, phoneTv;
    public EditText amountEt, noteEt, pinEt;
    public Button cancelBtn, confirmBtn;
    public SharedPreferencesManager preferencesManager;
    public Success successDialog;

    public SendMoney(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_money_dialog);

        userNameTv = findViewById(R.id.userName);
        transferredUserName = findViewById(R.id.transferredUserName);
        nameTv = findViewById(R.id.nameTv);
        emailTv = findViewById(R.id.emailTv);
        phoneTv = findViewById(R.id.phoneTv);
        amountEt = findViewById(R.id.amountEt);
        noteEt = findViewById(R.id.noteEt);
        pinEt = findViewById(R.id.pinEt);
        cancelBtn = findViewById(R.id.cancelBtn);
        confirmBtn = findViewById(R.id.confirmBtn);

        // The preferences manager supplies the stored PIN that the confirm click compares against.
        preferencesManager = new SharedPreferencesManager(getContext());
        // Created once here and reused for each successful transfer from this dialog.
        successDialog = new Success(getContext());


        // A transparent window background leaves only what the layout itself draws visible.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));

        // Back presses and outside touches do not close the dialog, so only the cancel button or a
        // completed balance update dismisses it.
        setCancelable(false);
    }

    /**
     * Dismisses the caller's loading dialog, fills in both names and the recipient's contact
     * lines, and wires both buttons. It must run after onCreate because it writes to the bound
     * views, and numberEt is cleared only when every write succeeds.
     */
    public void transferredMoneyUserDetails(UserModel userModel, Loading loading, String myName, String myUid, EditText numberEt){
        loading.dismiss();
        userNameTv.setText(myName);
        transferredUserName.setText(userModel.getName());
        nameTv.setText("Name: " + userModel.getName());
        emailTv.setText("Email: " + userModel.getEmail());
        phoneTv.setText("Phone: " + userModel.getPhone());

        // Cancelling only closes the dialog and writes nothing.
        cancelBtn.setOnClickListener((view) -> dismiss());

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountEt.getText().toString().trim();
                String note = noteEt.getText().toString().trim();
                String pin = pinEt.getText().toString().trim();

                // The checks run in a fixed order: empty amount, non-positive amount, PIN length,
                // balance, then PIN match. For example, amount "0" stops at the second check, and
                // amount "50" with PIN "123" stops at the length check.
                if(amount.isEmpty()){
                    amountEt.setError("টাকার পরিমাণ লিখুন...");
                    amountEt.setFocusable(true);
                }else if(Integer.parseInt(amount) <= 0){
                    amountEt.setError("টাকার পরিমাণ লিখুন...");
                    amountEt.setFocusable(true);
                }else if(pin.length() != 4){
                    pinEt.setError("আপনার পিন লিখুন...");
                    pinEt.setFocusable(true);
                }else {
                    // The balance compared here is the static value held by DashboardFragment, not
                    // a fresh database read. With a balance of 100 and an amount of "150", both
                    // the field error and the toast appear.
                    if (DashboardFragment.balance >= Integer.parseInt(amount)){
                        // Only an exact match, ignoring letter case, against the stored PIN starts
                        // the transfer.
                        if(pin.equalsIgnoreCase(preferencesManager.getPIN())){
                            sendMoney(userModel, amount, note, myUid, loading, numberEt);
                        }else {
                            pinEt.setError("ভুল পিন...");
                            pinEt.setFocusable(true);
                        }
                    }else {
                        amountEt.setError("আপনার অ্যাকাউন্ট এ পর্যাপ্ত পরিমাণে টাকা নেই...");
                        amountEt.setFocusable(true);
                        Toast.makeText(getContext(), "আপনার অ্যাকাউন্ট এ পর্যাপ্ত পরিমাণে টাকা নেই...", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    // Debits the sender and credits the receiver in one write, then writes a history entry for each side
    public final void sendMoney(UserModel userModel, String amount, String note, String myUid, Loading loading, EditText numberEt) {
        // The caller's Loading dialog is reused as the progress indicator for the whole chain of
        // writes.
        loading.show();
        loading.setLoadingText("Sending money...");

        Map<String, Object> balanceMap = new HashMap<>();
        // Both keys are relative to the "users" node, so one updateChildren call changes both
        // balances together, and the server applies each increment. For an amount of "200",
        // myUid/balance gets -200 and the receiver's balance gets +200.
        balanceMap.put(myUid + "/balance", ServerValue.increment(-Integer.parseInt(amount)));
        balanceMap.put(userModel.getUid() + "/balance", ServerValue.increment(Integer.parseInt(amount)));

        FirebaseDatabase.getInstance().getReference("users")
                .updateChildren(balanceMap)
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful()){
                        // The send dialog closes as soon as the balances are written, while the
                        // loading dialog stays up for the history writes.
                        dismiss();
                        // One millisecond value serves as both the history node key and the stored
                        // time field.
                        long timestamp = System.currentTimeMillis();
                        Map<String, Object> historyMap = new HashMap<>();
                        historyMap.put("name", "Send Money " + userModel.getPhone());
                        historyMap.put("amount", amount);
                        historyMap.put("email", userModel.getEmail());
                        // The sender's note is stored under the trxID field.
                        historyMap.put("trxID", note);
                        historyMap.put("status", "success");
                        historyMap.put("type", "Send Money");
                        historyMap.put("time", String.valueOf(timestamp));
                        // The uid field names the owner of this entry, here the sender.
                        historyMap.put("uid", myUid);

                        FirebaseDatabase.getInstance().getReference("history")
                                .child(String.valueOf(timestamp))
                                .setValue(historyMap)
                                .addOnCompleteListener(task1 -> {
                                    if(task1.isSuccessful()){
                                        // This timestamp is read only after the first history
                                        // write completes, so it is taken later than the first
                                        // key.
                                        long timestamp2 = System.currentTimeMillis();
                                        Map<String, Object> receivedHistoryMap = new HashMap<>();
                                        // The receiver's entry shows the sender's phone and email
                                        // from DashboardFragment, but its uid is the receiver's.
                                        receivedHistoryMap.put("name", "Received Money " + DashboardFragment.phone);
                                        receivedHistoryMap.put("amount", amount);
                                        receivedHistoryMap.put("email", DashboardFragment.email);
                                        receivedHistoryMap.put("trxID", note);
                                        receivedHistoryMap.put("status", "success");
                                        receivedHistoryMap.put("type", "Received Money");
                                        receivedHistoryMap.put("time", String.valueOf(timestamp2));
                                        receivedHistoryMap.put("uid", userModel.getUid());

                                        FirebaseDatabase.getInstance().getReference("history")
                                                .child(String.valueOf(timestamp2))
                                                .setValue(receivedHistoryMap)
                                                .addOnCompleteListener(task2 -> {
                                                    if(task2.isSuccessful()){

                                                        //send notification to Receiver
                                                        SendNotification.sendNotification(getContext(), userModel.getToken(), "Received money", "আপনাকে "+ DashboardFragment.name + " => " +amount+" টাকা পাঠিয়েছে");

                                                        // setMessage is called after show because the
                                                        // Success dialog binds its text view in onCreate,
                                                        // which runs on the first show.
                                                        loading.dismiss();
                                                        successDialog.show();
                                                        successDialog.setMessage("আপনি সফল ভাবে " + userModel.getName()+"কে " + amount+ " টাকা পাঠিয়েছেন, ধন্যবাদ...");
                                                        // The caller's number field is cleared only on full
                                                        // success.
                                                        numberEt.setText("");
                                                    }else{
                                                        // The balances and the sender's history entry were
                                                        // already written by this point; this branch only
                                                        // hides loading and shows a toast.
                                                        loading.dismiss();
                                                        Toast.makeText(getContext(), "Something went wrong...", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }else{
                                        // The balance update already succeeded here.
                                        loading.dismiss();
                                        Toast.makeText(getContext(), "Something went wrong...", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }else {
                        loading.dismiss();
                        Toast.makeText(getContext(), "Failed to update your balance", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
