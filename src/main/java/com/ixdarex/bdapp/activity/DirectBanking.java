/*
 * Collects a direct bank-transfer request from a form and a horizontal list of banks loaded by
 * DB.directBanking. Tapping a bank stores its name in itemName. On submit the fields are checked
 * in a fixed order, then the entered PIN is compared with the one saved in
 * SharedPreferencesManager. direct_banking_request checks the amount against BALANCE, a copy of
 * the static DashboardFragment.balance, and writes an order map and a history map through
 * DB.order. On success updateBalance lowers both balance copies, clears every field including the
 * PIN and dismisses the loading dialog.
 */
package com.ixdarex.bdapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.adapters.DirectBankingAdapter;
import com.ixdarex.bdapp.extra.DB;
import com.ixdarex.bdapp.extra.Helper;
import com.ixdarex.bdapp.extra.SendNotification;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.models.DBankingModel;
import com.ixdarex.bdapp.samples.Loading;
import com.ixdarex.bdapp.samples.Success;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DirectBanking extends AppCompatActivity {
    public RecyclerView dBankingRecycler;
    public ImageView backBtn;
    public Button submitBtn;
    public EditText accountNumberEt, amountEt, clientNameEt, branchNameEt, numberEt, zilaNameEt, pinEt;
    /**
     * Name of the bank last tapped. A null value blocks submission, and the field is reset after
     * each successful transfer.
     */
    public String itemName;
    public ArrayList list;
    /**
     * Local copy of DashboardFragment.balance, set only in initViews and updateBalance.
     */
    public int  BALANCE;
    public Loading loading;
    public Success successDialog;
    public SharedPreferencesManager preferencesManager;
    public DirectBankingAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_banking);

        initViews();
    }

    private void initViews() {

        dBankingRecycler = findViewById(R.id.dBankingRecycler);
        backBtn = findViewById(R.id.backBtn);
        submitBtn = findViewById(R.id.submitBtn);
        numberEt = findViewById(R.id.numberEt);
        amountEt = findViewById(R.id.amountEt);
        clientNameEt = findViewById(R.id.clientNameEt);
        accountNumberEt = findViewById(R.id.accountNumberEt);
        branchNameEt = findViewById(R.id.branchNameEt);
        zilaNameEt = findViewById(R.id.zilaNameEt);
        pinEt = findViewById(R.id.pinEt);


        loading = new Loading(this);
        successDialog = new Success(this);
        preferencesManager = new SharedPreferencesManager(DirectBanking.this);
        // Read once when the screen is built; later changes to the static value reach this copy
        // only through updateBalance.
        BALANCE = DashboardFragment.balance;


        clickListeners();
        // The list is loaded after the submit listener is attached. Submission still needs a
        // tapped bank, so an early tap on submit only shows the select-a-bank toast.
        setRecyclerView();
    }

    private void clickListeners() {
        backBtn.setOnClickListener(view -> finish());

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = clientNameEt.getText().toString().trim();
                String accountNumber = accountNumberEt.getText().toString().trim();
                String number = numberEt.getText().toString().trim();
                String amount = amountEt.getText().toString().trim();
                String branch = branchNameEt.getText().toString().trim();
                String zila = zilaNameEt.getText().toString().trim();
                String pin = pinEt.getText().toString().trim();

                // The checks stop at the first failure, and the PIN is compared only after every
                // format check has passed.
                if (itemName == null) {

                    Toast.makeText(DirectBanking.this, "Please select a bank...", Toast.LENGTH_SHORT).show();

                } else if (name.isEmpty()) {

                    clientNameEt.setError("Enter Customer Name...");
                    clientNameEt.setFocusable(true);

                } else if (accountNumber.isEmpty()) {

                    accountNumberEt.setError("Enter Account number...");
                    accountNumberEt.setFocusable(true);

                } else if (number.length() != 11) {

                    numberEt.setError("Enter number must be 11 digits");
                    numberEt.setFocusable(true);

                } else if (amount.isEmpty() || Integer.parseInt(amount) < 500) {

                    amountEt.setError("Minimum amount is 500 TK");
                    amountEt.setFocusable(true);

                } else if (branch.isEmpty()) {

                    branchNameEt.setError("Enter Branch Name...");
                    branchNameEt.setFocusable(true);
                } else if (zila.isEmpty()) {
                    zilaNameEt.setError("Enter Zila Name...");
                    zilaNameEt.setFocusable(true);
                } else if (pin.length() != 4) {
                    pinEt.setError("আপনার পিন লিখুন...");
                    pinEt.setFocusable(true);
                } else {

                    // The keyboard is hidden before the PIN comparison, so a wrong PIN also closes
                    // it.
                    Helper.hideKeyboard(DirectBanking.this);

                    // The comparison ignores case. On a mismatch all fields stay filled and
                    // nothing is sent.
                    if (pin.equalsIgnoreCase(preferencesManager.getPIN())) {
                        direct_banking_request(itemName, name, accountNumber, number, amount, branch, zila);
                    } else {
                        pinEt.setError("ভুল পিন...");
                        pinEt.setFocusable(true);
                    }
                }

            }
        });


    }

    private void setRecyclerView() {

        list = new ArrayList();
        // The same list instance is handed to this adapter and to DB.directBanking below.
        adapter = new DirectBankingAdapter(DirectBanking.this, list, new DirectBankingAdapter.OnDirectBankingClick() {
            @Override
            public void onItemBanking(DBankingModel item, RelativeLayout dBankLay) {
                // A tap only records the bank's name; the RelativeLayout argument is not used
                // here.
                itemName = item.getdName();
            }

        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        // With reverse layout and stack-from-end on a horizontal list, the first bank sits at the
        // right-hand end and the list opens scrolled there.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        dBankingRecycler.setLayoutManager(layoutManager);
        // Keeps up to 13 off-screen item views cached.
        dBankingRecycler.setItemViewCacheSize(13);
        dBankingRecycler.setAdapter(adapter);

        DB.directBanking(this, list, loading,adapter);

    }


    /**
     * Records one transfer and debits it locally. For example, with BALANCE 2000 and amount 500,
     * updatedBalance is 1500 and is applied only after DB.order succeeds. An amount above BALANCE
     * shows a toast and sends nothing.
     */
    public final void direct_banking_request(final String itemName, final String name, final String accountNumber, final String number,
                                        String amount, String branch, String zila) {

        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assert user != null;

        int transferAmount = Integer.parseInt(amount);

        if (BALANCE >= transferAmount) {
            int updatedBalance = BALANCE - transferAmount;

            // This one timestamp is used for the order's time_stamp, the history's time and the
            // DB.order call.
            final long timestamp = System.currentTimeMillis();
            Map<String, Object> map = new HashMap<>();
            map.put("accountNumber", accountNumber);
            map.put("send_to", itemName);
            map.put("name", name);
            // The order stores the amount as an int, while the history map keeps the string as it
            // was typed.
            map.put("amount", Integer.parseInt(amount));
            map.put("branch", branch);
            map.put("email", user.getEmail());
            map.put("zila", zila);
            map.put("trxID", "");
            map.put("token", preferencesManager.getToken("token"));
            map.put("time_stamp", String.valueOf(timestamp));
            map.put("status", "pending");
            map.put("uid", user.getUid());

            Map<String, Object> historyMap = new HashMap<>();
            historyMap.put("name", itemName);
            historyMap.put("amount", amount);
            historyMap.put("email", user.getEmail());
            historyMap.put("trxID", "");
            // The history entry's number field holds the bank account number, not the phone
            // number.
            historyMap.put("number", accountNumber);
            historyMap.put("type", "Direct Banking");
            historyMap.put("status", "pending");
            historyMap.put("time", String.valueOf(timestamp));
            historyMap.put("uid", user.getUid());


            loading.show();
            loading.setLoadingText("Loading...");

            // updatedBalance was computed before this call, and the callback applies it as it
            // stands.
            DB.order("bank_transfer", timestamp, map, historyMap, user.getUid(), transferAmount).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // The admin notification is sent only on success, after the balance and the
                    // form are updated.
                    updateBalance(updatedBalance);
                    SendNotification.sendNotification(DirectBanking.this,
                            preferencesManager.getAdminToken("adToken"),
                            "Banking Request",
                            "You have received a new " + itemName + " transfer request. ");
                } else {
                    // On failure the form and both balance copies stay unchanged, so the user can
                    // resubmit.
                    loading.dismiss();
                    Toast.makeText(DirectBanking.this, "Transfer Failed...", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(DirectBanking.this, "Insufficient balance for the transfer.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes the new balance to the shared static and to the local copy so they agree.
     */
    private void updateBalance(int newBalance) {
        successDialog.show();
        DashboardFragment.balance = newBalance;
        BALANCE = newBalance;
        // Clear input fields and reset state after successful transfer
        numberEt.setText("");
        amountEt.setText("");
        clientNameEt.setText("");
        accountNumberEt.setText("");
        branchNameEt.setText("");
        zilaNameEt.setText("");
        // The PIN is cleared as well, so each transfer needs it typed again.
        pinEt.setText("");
        // Clearing itemName means the next transfer needs a fresh bank tap.
        itemName = null;
        loading.dismiss();
    }
}
