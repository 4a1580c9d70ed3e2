/*
 * Lets the user submit a mobile top-up order. Tapping an operator in the horizontal list stores
 * its name. Submit checks the inputs in a fixed order and compares the PIN with the stored one.
 * Then send_recharge_request checks the cached balance and builds an order map and a history map
 * that share one timestamp, and passes both to DB.order. On success updateBalance lowers the
 * balance shared with DashboardFragment and clears the form.
 */
package com.ixdarex.bdapp.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.adapters.GRechargeAdapter;
import com.ixdarex.bdapp.extra.DB;
import com.ixdarex.bdapp.extra.Helper;
import com.ixdarex.bdapp.extra.SendNotification;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.models.GRecharge;
import com.ixdarex.bdapp.samples.Loading;
import com.ixdarex.bdapp.samples.Success;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GRechargeActivity extends AppCompatActivity {

    /**
     * The same list instance goes to both the adapter and DB.global, so the adapter shows whatever
     * entries end up in this one list.
     */
    public ArrayList list;
    public GRechargeAdapter adapter;
    public ImageView backBtn;
    public RecyclerView recyclerView;
    public Button rechargeBtn;
    public EditText amountEt, numberEt, pinEt;
    public SharedPreferencesManager preferencesManager;
    public Loading loading;
    public Success success;
    /**
     * Stays null until an operator item is tapped, and the submit check depends on that. A
     * successful order does not reset it, so the chosen operator carries over to the next order.
     */
    public String itemName;
    public RelativeLayout itemLayout;
    /**
     * Holds the text of the checked sim-type button. It becomes null after a successful order
     * until one of the buttons is tapped again.
     */
    public String recharge_type;
    /**
     * This is a copy of DashboardFragment.balance taken once in initView. Only updateBalance
     * changes it afterwards, and it writes both copies.
     */
    public int BALANCE;
    public RadioButton prepaid, postpaid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grecharge);

        loading = new Loading(this);
        success = new Success(this);
        preferencesManager = new SharedPreferencesManager(this);

        initView();
        clickView();
    }

    public final void initView(){
        backBtn = findViewById(R.id.backBtn);
        recyclerView = findViewById(R.id.operatorRecycler);
        amountEt = findViewById(R.id.amountEt);
        numberEt = findViewById(R.id.numberEt);
        pinEt = findViewById(R.id.pinEt);
        rechargeBtn = findViewById(R.id.submitBtn);
        prepaid = findViewById(R.id.prepaidBtn);
        postpaid = findViewById(R.id.postpaidBtn);
        BALANCE = DashboardFragment.balance;

        setRecyclerView();

        rechargeType();

        clickView();
    }

    private void setRecyclerView(){
        list = new ArrayList();
        adapter = new GRechargeAdapter(this, list, new GRechargeAdapter.OnRechargeItemClick() {
            @Override
            public void OnItemClick(GRecharge modal, RelativeLayout mBankLay) {
                itemName = modal.getName();
                itemLayout = mBankLay;
            }
        });

        // With a reversed horizontal layout, item 0 is placed at the end side of the row instead
        // of the start.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(layoutManager);
        // Up to 13 off-screen item views are kept as they are rather than being rebound when they
        // scroll back into view.
        recyclerView.setItemViewCacheSize(13);
        recyclerView.setAdapter(adapter);

        DB.global(this, list, loading, adapter);
    }

    public final void rechargeType(){
        // Prepaid is checked by default. Each click listener below unchecks the other button, so
        // that only one of the two stays checked.
        prepaid.setChecked(true);
        recharge_type = prepaid.getText().toString();

        prepaid.setOnClickListener(view -> {
            postpaid.setChecked(false);
            if (prepaid.isChecked()) {
                recharge_type = prepaid.getText().toString();
            }
        });
        postpaid.setOnClickListener(view -> {
            prepaid.setChecked(false);
            if (postpaid.isChecked()) {
                recharge_type = postpaid.getText().toString();
            }
        });
    }

    private void clickView(){

        backBtn.setOnClickListener(view -> finish());

        rechargeBtn.setOnClickListener(view -> {
            String num = numberEt.getText().toString().trim();
            String amt = amountEt.getText().toString().trim();
            String pin = pinEt.getText().toString().trim();

            // Only the first failing check reports, and the rest are skipped. For example, an
            // amount of "15" fails the minimum and "20" passes it. A PIN is accepted only if it is
            // exactly four characters and, ignoring case, equals the stored PIN.
            if (itemName == null){
                Toast.makeText(this, "Please Select an Operator", Toast.LENGTH_SHORT).show();
            } else if (num.isEmpty()){
                numberEt.setError("Valid number is required...");
                numberEt.setFocusable(true);
            } else if (amt.isEmpty() || Integer.parseInt(amt) < 20){
                amountEt.setError("Minimum recharge 20 ...");
                amountEt.setFocusable(true);
            } else if (recharge_type == null ){
                Toast.makeText(this, "Please select your sim type...", Toast.LENGTH_SHORT).show();
            } else if (pin.length() != 4){
                pinEt.setError("আপনার পিন লিখুন...");
                pinEt.setFocusable(true);
            } else {
                Helper.hideKeyboard(this);
                if(pin.equalsIgnoreCase(preferencesManager.getPIN())){
                    send_recharge_request(num, itemName, amt, recharge_type);
                }else {
                    pinEt.setError("ভুল পিন...");
                    pinEt.setFocusable(true);
                }

            }
        });
    }

    /**
     * The order is placed only if the cached balance covers the amount. For example, BALANCE 100
     * and amount 30 give updatedBalance 70, which is applied only after the order task succeeds.
     */
    public final void send_recharge_request(String operatorNumber, String operatorType, String amount, String recharge_type){

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        assert firebaseUser != null;

        int amt = Integer.parseInt(amount);

        if (BALANCE >= amt) {
            int updatedBalance = BALANCE - amt;

            long timestamp = System.currentTimeMillis();

            Map<String, Object> mData = new HashMap<>();
            mData.put("number", operatorNumber);
            mData.put("operatorName", operatorType);
            // The order map stores the amount as an int, while the history map below keeps the
            // original string. Both maps use the same timestamp string.
            mData.put("amount", Integer.parseInt(amount));
            mData.put("recharge_type", recharge_type);
            mData.put("token", preferencesManager.getToken("token"));
            mData.put("time_stamp", String.valueOf(timestamp));
            mData.put("email", firebaseUser.getEmail());
            mData.put("trxID", "");
            mData.put("status", "pending");
            mData.put("uid", firebaseUser.getUid());

            Map<String, Object> historyMap = new HashMap<>();
            historyMap.put("name", operatorType);
            historyMap.put("amount", amount);
            historyMap.put("status", "pending");
            historyMap.put("email", firebaseUser.getEmail());
            historyMap.put("trxID", "");
            historyMap.put("type", "TopUp");
            historyMap.put("time", String.valueOf(timestamp));
            historyMap.put("uid", firebaseUser.getUid());
            historyMap.put("number", operatorNumber);

            loading.show();
            loading.setLoadingText("Loading...");

            // On success, updateBalance dismisses the loader and the admin is notified using the
            // token that MainActivity cached under "adToken". On failure, the loader must be
            // dismissed here because updateBalance never runs.
            DB.order("recharge", timestamp, mData, historyMap, firebaseUser.getUid(), amt).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    updateBalance(updatedBalance);
                    SendNotification.sendNotification(this, preferencesManager.getAdminToken("adToken"), "TopUp Order", "You have received a new topup oder. ");
                } else {
                    loading.dismiss();
                    Toast.makeText(this, "TopUp Failed...", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // Inform the user about insufficient balance
            showToast("Insufficient balance for the Recharge.");
        }

    }
    /**
     * Writing the new balance to both DashboardFragment.balance and BALANCE means the next order
     * on this screen is checked against the reduced figure. Clearing recharge_type and both radio
     * buttons means the next submit needs a sim type chosen again.
     */
    private void updateBalance(int updatedBalance) {
        success.show();
        DashboardFragment.balance = updatedBalance;
        BALANCE = updatedBalance;

        numberEt.setText("");
        amountEt.setText("");
        pinEt.setText("");
        prepaid.setChecked(false);
        postpaid.setChecked(false);
        recharge_type = null;

        loading.dismiss();
    }


    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }



}
