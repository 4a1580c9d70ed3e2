/*
 * Runs a drive-offer purchase as a dialog that cannot be cancelled by back press or outside touch.
 * onCreate binds the views, and it runs on the first show() or create(), so it must come before
 * showDriveDetails. showDriveDetails fills the labels from one list entry and arms the confirm
 * button. A valid click checks the balance against the offer's discount price and the stored PIN,
 * then hands an order map and a history map to DB.order. On a successful task it writes the new
 * balance into DashboardFragment, notifies the admin token, and shows the shared Success dialog.
 */
package com.ixdarex.bdapp.samples;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.DB;
import com.ixdarex.bdapp.extra.SendNotification;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.models.DriveModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Drive extends Dialog {

    public TextView nameTv, operatorTv, divisionTv;
    public EditText numberEt, pinEt ;
    public CardView mainLay;
    public Button confirmBtn;
    public ImageView closeBtn;

    /**
     * Separate dialog shown while the order runs, because this dialog dismisses itself before the
     * write finishes.
     */
    public Loading loading;
    public SharedPreferencesManager preferencesManager;
    /**
     * Signed-in user, read once in onCreate, so later sign-in changes are not seen here.
     */
    public FirebaseUser user;
    public Success successDialog;
    public Drive(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drive_layout);

        nameTv = findViewById(R.id.nameTv);
        operatorTv = findViewById(R.id.operatorTv);
        divisionTv = findViewById(R.id.divisionTv);
        numberEt = findViewById(R.id.numberEt);
        pinEt = findViewById(R.id.pinEt);
        confirmBtn = findViewById(R.id.confirmBtn);
        mainLay = findViewById(R.id.mainLay);
        closeBtn = findViewById(R.id.closeBtn);
        preferencesManager = new SharedPreferencesManager(getContext());
        loading = new Loading(getContext());
        user = FirebaseAuth.getInstance().getCurrentUser();
        successDialog = new Success(getContext());


        // Clearing both fields on close means a reopened dialog starts empty.
        closeBtn.setOnClickListener(v -> {
            numberEt.setText("");
            pinEt.setText("");
            dismiss();
        });

        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        setCancelable(false);
    }

    @SuppressLint("SetTextI18n")
    public void showDriveDetails(ArrayList<DriveModel> arrayList, int position, int BALANCE) {

        // The displayed difference is regular price minus discount, for example "100" and "80"
        // give 20, while nameTv shows the discount value itself. Integer.parseInt throws
        // NumberFormatException if either string is not a plain integer.
        int price = Integer.parseInt(arrayList.get(position).getRegularPrice())-Integer.parseInt(arrayList.get(position).getDiscount());
        nameTv.setText(arrayList.get(position).getOfferName()+" |  ৳" +arrayList.get(position).getDiscount());
        operatorTv.setText("ডিসকাউন্টঃ ৳"+price+" | অপারেটরঃ "+arrayList.get(position).getOperator());
        divisionTv.setText("বিভাগঃ "+arrayList.get(position).getDivision());

        // Each call replaces the listener, and the lambda captures arrayList, position and BALANCE
        // as they were then, so the balance check uses that snapshot and not a live value.
        confirmBtn.setOnClickListener(v -> {
            String number = numberEt.getText().toString().trim();
            String pin = pinEt.getText().toString().trim();

            // Only the length is checked, so any 11 characters pass, digits or not.
            if (number.length() != 11) {
                numberEt.setError("Phone number must be 11 digits");
                numberEt.requestFocus();
                numberEt.setFocusable(true);
            } else if (pin.length() != 4) {
                pinEt.setError("Enter your 4 digit pin...");
                pinEt.requestFocus();
                pinEt.setFocusable(true);
            } else {

                // The amount charged is getDiscount(), not the difference computed for display
                // above.
                int offerPrice = Integer.parseInt(arrayList.get(position).getDiscount());

                // No signed-in user ends the click with an AssertionError instead of a message.
                if (user == null)
                    throw new AssertionError();

                // Equal balance is enough, for example BALANCE 80 and offerPrice 80 give
                // newBalance 0.
                if(BALANCE >= offerPrice){

                    // Compared with the locally stored PIN, ignoring case; a mismatch only marks
                    // the field and writes nothing.
                    if (pin.equalsIgnoreCase(preferencesManager.getPIN())) {

                        int newBalance = BALANCE - offerPrice;
                        // One timestamp serves as order_time, as the history time and as the key
                        // argument to DB.order, which ties the two records together.
                        long timestamp = System.currentTimeMillis();

                        Map<String, Object> orderMap = new HashMap<>();
                        orderMap.put("offerName", arrayList.get(position).getOfferName());
                        orderMap.put("operator", arrayList.get(position).getOperator());
                        orderMap.put("order_time", String.valueOf(timestamp));
                        orderMap.put("order_duration", arrayList.get(position).getDuration());
                        orderMap.put("price", arrayList.get(position).getDiscount());
                        orderMap.put("number", number);
                        orderMap.put("email", user.getEmail());
                        orderMap.put("isRegular", arrayList.get(position).isRegular);
                        orderMap.put("trxID", "");
                        orderMap.put("status", "pending");
                        orderMap.put("uid", user.getUid());
                        orderMap.put("token", preferencesManager.getToken("token"));

                        Map<String, Object> historyMap = new HashMap<>();
                        historyMap.put("name", arrayList.get(position).getOfferName()+"_"+arrayList.get(position).getOperator());
                        historyMap.put("amount", arrayList.get(position).getDiscount());
                        historyMap.put("status", "pending");
                        historyMap.put("email", user.getEmail());
                        historyMap.put("trxID", "");
                        historyMap.put("type", "Drive Offer");
                        historyMap.put("number", number);
                        historyMap.put("time", String.valueOf(timestamp));
                        historyMap.put("uid", user.getUid());

                        // show() creates the Loading dialog and binds its text view, so
                        // setLoadingText must follow it to take effect.
                        loading.show();
                        loading.setLoadingText("Ordering...");
                        dismiss();


                        // offerPrice is passed along with both maps; the local balance and the
                        // notification depend only on whether the returned task succeeds.
                        DB.order("drive_order", timestamp, orderMap, historyMap, user.getUid(), offerPrice)
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) {
                                        // newBalance comes from the snapshot BALANCE, for example
                                        // 100 minus 80 gives 20.
                                        updateBalance(newBalance);
                                        SendNotification.sendNotification(getContext(), preferencesManager.getAdminToken("adToken"), "Drive Order", "You have received a new Drive oder. ");
                                    } else {
                                        Toast.makeText(getContext(), "Order Failed...", Toast.LENGTH_SHORT).show();
                                    }
                                    loading.dismiss();

                                });
                    } else {
                        pinEt.setError("Wrong Pin...");
                        pinEt.setFocusable(true);
                    }

                }else {
                    Toast.makeText(getContext(), "Insufficient balance for the transfer.", Toast.LENGTH_SHORT).show();
                    loading.dismiss();
                }

            }

        });
    }

    /**
     * Runs from the order's completion listener, after this dialog has already been dismissed. It
     * pushes the new balance into the static DashboardFragment field and clears the inputs for the
     * next use.
     */
    public final void updateBalance(int newBalance) {
        loading.dismiss();
        DashboardFragment.balance = newBalance;
        successDialog.show();
        numberEt.setText("");
        pinEt.setText("");
    }


}
