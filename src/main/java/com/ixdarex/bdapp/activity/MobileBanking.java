/*
 * Lets the user submit a mobile banking send-money or cash-out request. The service name comes
 * from the launching intent, and on submit the form is checked field by field. A matching stored
 * PIN then leads to mobile_banking_request. That method checks the amount against a balance copied
 * from DashboardFragment.balance, builds a transfer record and a history record, and passes both
 * to DB.order. On success, updateBalance lowers both the local and the static balance and clears
 * the form for another request, and the admin is sent a notification.
 */
package com.ixdarex.bdapp.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.Map;

public class MobileBanking extends AppCompatActivity {
    public TextView toolbarTv;
    public ImageView backBtn;
    public RadioButton sendMoneyBtn, cashOutBtn;
    public EditText numberEt,amountEt,pinEt;
    public Button submitBtn;
    public Loading loading;
    public Success successDialog;
    /**
     * Copy of DashboardFragment.balance taken in initViews. Afterwards only updateBalance changes
     * it, and it sets the static field to the same value.
     */
    public int BALANCE;
    /**
     * itemName starts as serviceName. itemType stays null until one of the two radio buttons is
     * checked, and the submit handler stops while it is null.
     */
    public String serviceName,itemName,itemType;
    public SharedPreferencesManager preferencesManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_banking);
        serviceName = getIntent().getStringExtra("service_name");
        initViews();
    }

    private void initViews() {
        toolbarTv = findViewById(R.id.toolbarText);
        backBtn = findViewById(R.id.backBtn);
        submitBtn = findViewById(R.id.submitBtn);
        cashOutBtn = findViewById(R.id.cashOutBtn);
        sendMoneyBtn = findViewById(R.id.sendMoneyBtn);

        numberEt = findViewById(R.id.numberEt);
        amountEt = findViewById(R.id.amountEt);
        pinEt = findViewById(R.id.pinEt);


        loading = new Loading(this);
        successDialog = new Success(this);
        preferencesManager = new SharedPreferencesManager(this);
        BALANCE = DashboardFragment.balance;
        toolbarTv.setText(serviceName);
        itemName = serviceName;
        selectCashOrOut();
        clickListeners();
    }

    /**
     * The two radio buttons are wired by hand as an exclusive pair. Each click unchecks the other
     * button and records its own type only if the clicked button ends up checked.
     */
    public final void selectCashOrOut() {
        sendMoneyBtn.setOnClickListener(view ->{
            cashOutBtn.setChecked(false);
            if(sendMoneyBtn.isChecked()){
                itemType = "SendMoney";
            }
        });
        cashOutBtn.setOnClickListener(view ->{
            sendMoneyBtn.setChecked(false);
            if(cashOutBtn.isChecked()){
                itemType = "CashOut";
            }
        });
    }

    private void clickListeners() {
        backBtn.setOnClickListener(view -> finish());
        submitBtn.setOnClickListener(v -> {
            String number =  numberEt.getText().toString().trim();
            String amount =  amountEt.getText().toString().trim();
            String pin =  pinEt.getText().toString().trim();

            // itemName is copied from the service_name extra, so it is null only when the activity
            // was started without that extra.
            if (itemName == null) {
                Toast.makeText(this, "Please select a Mobile Banking method...", Toast.LENGTH_SHORT).show();
                return;
            }
            if (itemType==null){
                Toast.makeText(this, "Please select SendMoney or CashOut...", Toast.LENGTH_SHORT).show();
                return;
            }
            if (number.length()!=11){
                numberEt.setError("Number must be 11 digits...");
                numberEt.setFocusable(true);
                return;
            }
            // Empty text is rejected before any parsing, and the minimum is inclusive: "49" is
            // rejected and "50" passes.
            if (amount.isEmpty() || Integer.parseInt(amount) < 50){
                amountEt.setError("Minimum amount is 50 TK...");
                amountEt.setFocusable(true);
                return;
            }

            // A wrong length only sets an error on the field. A four-character PIN hides the
            // keyboard before being compared.
            if (pin.length() != 4){
                pinEt.setError("আপনার পিন লিখুন...");
                pinEt.setFocusable(true);
            }else {
                Helper.hideKeyboard(this);
                // The PIN is compared, ignoring case, with the one kept by
                // SharedPreferencesManager. Only a match sends the request.
                if (pin.equalsIgnoreCase(preferencesManager.getPIN())){
                    mobile_banking_request(number,amount,BALANCE,itemName,itemType);
                }else {
                    pinEt.setError("ভুল পিন...");
                    pinEt.setFocusable(true);
                }
            }
        });
    }

    public final void mobile_banking_request(String number,String amount,int BALANCE,String itemName,String itemType) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // A request needs a signed-in user. With none, the method throws rather than continue
        // without a uid or email.
        if (user == null) {
            throw new AssertionError();
        }
        int mBankingAmount = Integer.parseInt(amount);
        // Check if the balance is sufficient
        if (BALANCE >= mBankingAmount) {
            // For example, BALANCE 500 and amount 120 give 380, which is applied only after
            // DB.order completes successfully.
            int updatedBalance = BALANCE - mBankingAmount;
            // Transaction data
            long timestamp = System.currentTimeMillis();
            Map<String, Object> map = new HashMap<>();
                map.put("number", number);
                map.put("account_type", itemType);
                map.put("amount", Integer.parseInt(amount));
                map.put("token", preferencesManager.getToken("token"));
                map.put("time_stamp", String.valueOf(timestamp));
                map.put("service",itemName);
                map.put("email",user.getEmail());
                // Both records start with an empty trxID and a pending status, and both carry the
                // same timestamp value.
                map.put("trxID","");
                map.put("status","pending");
                map.put("uid",user.getUid());

                Map<String, Object> historyMap = new HashMap<>();
                historyMap.put("name",itemName);
                // Here the amount is kept as the trimmed text, while the transfer map above holds
                // the parsed int.
                historyMap.put("amount", amount);
                historyMap.put("email",user.getEmail());
                historyMap.put("trxID","");
                historyMap.put("number",number);
                historyMap.put("type","MobileBanking");
                historyMap.put("status","pending");
                historyMap.put("time",String.valueOf(timestamp));
                historyMap.put("uid",user.getUid());

            loading.show();
            loading.setLoadingText("Loading...");

            // The transfer map, history map, uid, amount and timestamp go to DB.order under
            // "transfer". The loading dialog stays up until the task completes.
            DB.order("transfer", timestamp, map, historyMap, user.getUid(), mBankingAmount)
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            updateBalance(updatedBalance);
                            SendNotification.sendNotification(MobileBanking.this,preferencesManager.getAdminToken("adToken"),"Mobile Banking Request","You have received a new "+itemName+"("+itemType+") request. ");

                        } else {
                            // On failure neither balance changes and the form keeps its input.
                            loading.dismiss();
                            Toast.makeText(this, "Transfer Failed...", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(this, "Insufficient balance for the transfer.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs only after a successful order. It writes the new balance to both the static dashboard
     * field and this screen's copy, so the next request is checked against it. It also resets the
     * form and clears itemType, so a type must be chosen again.
     */
    private void updateBalance(int newBalance) {
        // Update the user's balance on this screen
        successDialog.show();
        DashboardFragment.balance = newBalance;
        BALANCE = newBalance;
        numberEt.setText("");
        amountEt.setText("");
        pinEt.setText("");
        sendMoneyBtn.setChecked(false);
        cashOutBtn.setChecked(false);
        itemName = serviceName;
        itemType = null;
        loading.dismiss();
    }
}
