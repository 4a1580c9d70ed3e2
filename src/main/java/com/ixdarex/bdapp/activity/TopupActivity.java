/*
 * Collects a mobile top-up request: operator, prepaid or postpaid type, number, amount and a
 * 4-character PIN. It checks the PIN against the stored one and the amount against a balance
 * copied from DashboardFragment, then submits the order through DB.order. initView binds the views
 * and snapshots the balance, offerSelected records the chosen operator and SIM type in fields, and
 * clickView validates on submit before calling send_recharge_request. After a successful order,
 * updateBalance writes back the reduced balance and clears the form, and an admin notification is
 * sent.
 */
package com.ixdarex.bdapp.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.DB;
import com.ixdarex.bdapp.extra.Helper;
import com.ixdarex.bdapp.extra.SendNotification;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.samples.Loading;
import com.ixdarex.bdapp.samples.Success;

import java.util.HashMap;

public class TopupActivity extends AppCompatActivity {

    public LinearLayout opBanglalink, opGp, opRobi, opAirtel, opTeletalk;
    public Button submitBtn;
    /**
     * Both stay null until the user picks an option, and they are reset to null after a successful
     * order. This forces a fresh choice before each submit.
     */
    public String operatorSelected, simType;
    public EditText numberEt, amountEt, pinEt;
    public RadioButton prepaid, postpaid;
    public ImageView backBtn;
    /**
     * A copy of DashboardFragment.balance taken once in initView. A change made elsewhere while
     * this screen is open is not seen; only updateBalance changes it.
     */
    public int BALANCE;
    public SharedPreferencesManager preferencesManager;

    public Loading loading;
    public Success success;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup);

        //summon
        initView();
        clickView();
    }

    private void initView() {
        opBanglalink = findViewById(R.id.opBanglalink);
        opGp = findViewById(R.id.opGp);
        opRobi = findViewById(R.id.opRobi);
        opAirtel = findViewById(R.id.opAirtel);
        opTeletalk = findViewById(R.id.opTeletalk);
        submitBtn = findViewById(R.id.submitBtn);
        numberEt = findViewById(R.id.numberEt);
        amountEt = findViewById(R.id.amountEt);
        pinEt = findViewById(R.id.pinEt);
        prepaid = findViewById(R.id.prepaidBtn);
        postpaid = findViewById(R.id.postpaidBtn);
        backBtn = findViewById(R.id.backBtn);

        //getting the balance
        BALANCE = DashboardFragment.balance;

        loading = new Loading(this);
        success = new Success(this);

        preferencesManager = new SharedPreferencesManager(this);

        offerSelected();
    }

    public final void offerSelected() {

        //selected operator item background working...
        opBanglalink.setOnClickListener(view -> {
            // Each tile highlights itself, clears the other four backgrounds and records its
            // operator name, so only one tile appears selected. All five operators follow the same
            // pattern.
            opBanglalink.setBackgroundDrawable(ContextCompat.getDrawable(TopupActivity.this, R.drawable.selected_bg));
            opGp.setBackgroundDrawable(null);
            opRobi.setBackgroundDrawable(null);
            opAirtel.setBackgroundDrawable(null);
            opTeletalk.setBackgroundDrawable(null);
            operatorSelected = "Banglalink";
        });

        opGp.setOnClickListener(view -> {
            opGp.setBackgroundDrawable(ContextCompat.getDrawable(TopupActivity.this, R.drawable.selected_bg));
            opBanglalink.setBackgroundDrawable(null);
            opRobi.setBackgroundDrawable(null);
            opAirtel.setBackgroundDrawable(null);
            opTeletalk.setBackgroundDrawable(null);
            operatorSelected = "GP";
        });

        opRobi.setOnClickListener(view -> {
            opRobi.setBackgroundDrawable(ContextCompat.getDrawable(TopupActivity.this, R.drawable.selected_bg));
            opGp.setBackgroundDrawable(null);
            opBanglalink.setBackgroundDrawable(null);
            opAirtel.setBackgroundDrawable(null);
            opTeletalk.setBackgroundDrawable(null);
            operatorSelected = "Robi";
        });

        opAirtel.setOnClickListener(view -> {
            opAirtel.setBackgroundDrawable(ContextCompat.getDrawable(TopupActivity.this, R.drawable.selected_bg));
            opGp.setBackgroundDrawable(null);
            opRobi.setBackgroundDrawable(null);
            opBanglalink.setBackgroundDrawable(null);
            opTeletalk.setBackgroundDrawable(null);
            operatorSelected = "Airtel";
        });

        opTeletalk.setOnClickListener(view -> {
            opTeletalk.setBackgroundDrawable(ContextCompat.getDrawable(TopupActivity.this, R.drawable.selected_bg));
            opGp.setBackgroundDrawable(null);
            opRobi.setBackgroundDrawable(null);
            opAirtel.setBackgroundDrawable(null);
            opBanglalink.setBackgroundDrawable(null);
            operatorSelected = "Teletalk";
        });

        // The two radio buttons are made exclusive by hand: tapping one unchecks the other.
        // simType is set only if the tapped button ends up checked.
        prepaid.setOnClickListener(view -> {
            postpaid.setChecked(false);
            if(prepaid.isChecked())
                simType = "Prepaid";
        });

        postpaid.setOnClickListener(view -> {
            prepaid.setChecked(false);
            if(postpaid.isChecked())
                simType = "Postpaid";
        });
    }

    private void clickView() {
        backBtn.setOnClickListener(view -> finish());


        submitBtn.setOnClickListener(view -> {

            String number = numberEt.getText().toString().trim();
            String amount = amountEt.getText().toString().trim();
            String pin = pinEt.getText().toString().trim();

            // The checks run in order and stop at the first failure, so only one error shows per
            // tap.
            if(operatorSelected == null){
                showToast("Please select a operator...");
            }
            else if (simType == null){
                showToast("Please select Prepaid or Postpaid...");
            }
            else if(number.isEmpty()) {
                numberEt.setError("TopUp number is required...");
                numberEt.setFocusable(true);
            }
            else if(amount.isEmpty() || Integer.parseInt(amount) < 20) {
                amountEt.setError("Minimum TopUp 20 TK...");
                amountEt.setFocusable(true);
            }
            else if(pin.length() != 4){
                pinEt.setError("আপনার পিন লিখুন...");
                pinEt.setFocusable(true);
            }
            else {
                //hide keyboard...
                Helper.hideKeyboard(TopupActivity.this);

                // The entered PIN must match the one from SharedPreferencesManager. On a mismatch
                // an error is set and nothing is sent.
                if(pin.equalsIgnoreCase(preferencesManager.getPIN()))
                    send_recharge_request(number,amount, BALANCE, operatorSelected, simType);
                else {
                    pinEt.setError("ভুল পিন...");
                    pinEt.setFocusable(true);
                }
            }
        });
    }

    /**
     * Builds an order map and a history map, then calls DB.order. The balance change is applied on
     * this screen only when the returned task succeeds.
     */
    public final void send_recharge_request(String number, String amount, int balance, String operatorSelected, String simType) {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // A signed-in user is required; without one this method throws AssertionError.
        if(user == null)
            throw new AssertionError();

        // Check if balance is sufficient for recharge
        int rechargeAmount = Integer.parseInt(amount);
        // The check uses the BALANCE field. For example, BALANCE 100 and amount 30 give
        // updatedBalance 70, while amount 120 only shows the insufficient-balance toast and sends
        // nothing.
        if (BALANCE >= rechargeAmount) {
            int updatedBalance = BALANCE - rechargeAmount;
            // One timestamp is used for the order, the history entry and the DB.order call, so the
            // three line up.
            long timestamp = System.currentTimeMillis();

            // In the order record, amount is stored as a number, trxID starts empty and status
            // starts as pending.
            HashMap<String, Object> map = new HashMap<>();
            map.put("number", number);
            map.put("operatorName", operatorSelected);
            map.put("amount", Integer.parseInt(amount));
            map.put("recharge_type", simType);
            map.put("token", preferencesManager.getToken("token"));
            map.put("time_stamp", String.valueOf(timestamp));
            map.put("email", user.getEmail());
            map.put("trxID", "");
            map.put("status", "pending");
            map.put("uid", user.getUid());

            // The history record mirrors the order but keeps amount as the raw string and stores
            // the operator under name.
            HashMap<String, Object> history_map = new HashMap<>();
            history_map.put("name", operatorSelected);
            history_map.put("amount", amount);
            history_map.put("status", "pending");
            history_map.put("email", user.getEmail());
            history_map.put("trxID", "");
            history_map.put("type", "TopUp");
            history_map.put("time", String.valueOf(timestamp));
            history_map.put("uid", user.getUid());
            history_map.put("number", number);

            loading.show();
            loading.setLoadingText("Loading...");

            // updatedBalance is computed before the call but applied only on success, and then the
            // admin is notified using the token saved under adToken. On failure the balance is
            // left unchanged and the loading dialog is closed.
            DB.order("recharge", timestamp, map, history_map, user.getUid(), rechargeAmount).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // Update the balance on this screen
                    updateBalance(updatedBalance);

                    // Send personal notification to Admin
                    SendNotification.sendNotification(
                            this,
                            preferencesManager.getAdminToken("adToken"),
                            "TopUp Order",
                            "You have received a new topup oder. "
                    );

                } else {
                    loading.dismiss();
                    Toast.makeText(TopupActivity.this, "TopUp Failed...", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showToast("Insufficient balance for the Recharge.");
        }
    }

    /**
     * Called only after a successful order. It makes the reduced balance visible on the dashboard
     * and on this screen, and readies the form for another top-up.
     */
    private void updateBalance(int newBalance) {

        // Success is shown first. The new balance then goes to both DashboardFragment.balance and
        // BALANCE, so later checks here and the dashboard use the reduced value.
        success.show();

        // Update the static balance value
        DashboardFragment.balance = newBalance;
        BALANCE = newBalance;

        //Reset the form
        numberEt.setText("");
        amountEt.setText("");
        pinEt.setText("");

        // The selections are cleared along with the inputs, so the operator and type checks fail
        // until the user picks again.
        opAirtel.setBackgroundDrawable(null);
        opGp.setBackgroundDrawable(null);
        opRobi.setBackgroundDrawable(null);
        opBanglalink.setBackgroundDrawable(null);
        opTeletalk.setBackgroundDrawable(null);
        operatorSelected = null;

        prepaid.setChecked(false);
        postpaid.setChecked(false);
        simType = null;

        //dismiss loading
        loading.dismiss();
    }

    private void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
