/*
 * Collects a bill-payment request from a form and a horizontal list of billers loaded by
 * DB.billPay. Tapping a biller stores its name in itemName, and on submit the fields are checked
 * in a fixed order. When every check passes, request_bill_pay compares the amount with BALANCE, a
 * copy of the static DashboardFragment.balance, and builds an order map and a history map that
 * share one timestamp. Both maps go to DB.order. On success updateBalance writes the reduced
 * balance to both copies and clears the form; on failure only the loading dialog closes and a
 * toast is shown.
 */
package com.ixdarex.bdapp.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.adapters.BillPayAdapter;
import com.ixdarex.bdapp.extra.DB;
import com.ixdarex.bdapp.extra.Helper;
import com.ixdarex.bdapp.extra.SendNotification;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.samples.Loading;
import com.ixdarex.bdapp.samples.Success;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BillPay extends AppCompatActivity {
    public RecyclerView bBankingRecycler;
    public EditText numberEt, amountEt, acNameEt, acNumberEt, dateEt, areaEt;
    public Button submitBtn;
    public ImageView backBtn;
    /**
     * Name of the biller last tapped in the list. A null value blocks submission, and the field is
     * reset to null after each successful payment.
     */
    public String itemName;
    public ArrayList list;
    public Loading loading;
    /**
     * Local copy of DashboardFragment.balance. It is set only in initViews and updateBalance, so
     * request_bill_pay always checks against one of those two values.
     */
    public int  BALANCE;
    public Success successDialog;
    public DatePickerDialog mDatePickerDialog;
    public SharedPreferencesManager preferencesManager;
    public BillPayAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_pay);

        initViews();
    }


    private void initViews() {
        bBankingRecycler = findViewById(R.id.bBankingRecycler);
        backBtn = findViewById(R.id.backBtn);
        submitBtn = findViewById(R.id.submitBtn);
        numberEt = findViewById(R.id.numberEt);
        amountEt = findViewById(R.id.amountEt);
        acNameEt = findViewById(R.id.acNameEt);
        dateEt = findViewById(R.id.dateEt);
        acNumberEt = findViewById(R.id.acNumberEt);
        areaEt = findViewById(R.id.areaEt);

        loading = new Loading(BillPay.this);
        successDialog = new Success(BillPay.this);
        preferencesManager = new SharedPreferencesManager(BillPay.this);
        // The shared balance is read once, before the listeners exist, so the submit path always
        // has a value to compare against.
        BALANCE = DashboardFragment.balance;


        // The date field's touch listener uses mDatePickerDialog, which initDatePicker creates
        // last. This works because no touch can arrive before onCreate returns.
        clickListeners();
        setRecyclerView();
        initDatePicker();
    }


    public final void setRecyclerView() {

        // The same list instance is passed to the adapter and to DB.billPay below.
        list = new ArrayList();
        // A tap only records the biller's name; no other state changes.
        adapter = new BillPayAdapter(this, list, model ->
                itemName = model.getbName());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        // With reverse layout and stack-from-end on a horizontal list, the first item sits at the
        // right-hand end and the list opens scrolled to that end.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        bBankingRecycler.setLayoutManager(layoutManager);
        // Keeps up to 13 off-screen item views cached, so scrolling back to them does not rebind
        // them.
        bBankingRecycler.setItemViewCacheSize(13);
        bBankingRecycler.setAdapter(adapter);

        DB.billPay(this, list, loading,adapter);
    }

    public final void clickListeners() {

        backBtn.setOnClickListener(view -> finish());

        dateEt.setOnTouchListener((view, motionEvent) -> {
            mDatePickerDialog.show();
            // Returning false leaves the event to the EditText, so its own touch handling still
            // runs after the picker is shown.
            return false;
        });


        submitBtn.setOnClickListener(view -> {
            String accountNumber = acNumberEt.getText().toString().trim();
            String date = dateEt.getText().toString().trim();
            String acName = acNameEt.getText().toString().trim();
            String number = numberEt.getText().toString().trim();
            String amount = amountEt.getText().toString().trim();
            String area = areaEt.getText().toString().trim();

            // The checks stop at the first failure, so only one error shows per tap. For example,
            // an empty account number together with a 10-digit phone number reports only the
            // account number.
            if (itemName == null) {

                Toast.makeText(BillPay.this, "Please select Biller name", Toast.LENGTH_SHORT).show();

            } else if (accountNumber.isEmpty()) {

                acNumberEt.setError("Required SMS NO. or Account Number...");
                acNumberEt.setFocusable(true);

            } else if (date.isEmpty()) {

                dateEt.setError("Please Select Billed Month...");
                dateEt.setFocusable(true);

            } else if (acName.isEmpty()) {

                acNameEt.setError("Required Customer Name...");
                acNameEt.setFocusable(true);

            } else if (number.length() != 11) {

                numberEt.setError("Phone number must be 11 digits...");
                numberEt.setFocusable(true);

            } else if (amount.isEmpty() || Integer.parseInt(amount) <= 0) {

                amountEt.setError("Pay the correct amount of the bill...");
                amountEt.setFocusable(true);

            } else if (area.isEmpty()) {

                areaEt.setError("Required Your Area name...");
                areaEt.setFocusable(true);

            } else {
                Helper.hideKeyboard(this);
                request_bill_pay(itemName, accountNumber, date, acName, number, amount, area);
            }
        });

    }


    /**
     * Records one bill payment and debits it locally. For example, with BALANCE 1000 and amount
     * 250, updatedBalance is 750, but it is applied only once DB.order completes successfully. An
     * amount above BALANCE sends nothing.
     */
    public final void request_bill_pay(final String itemName, final String accountNumber, final String date, final String acName,
                                  final String number, String amount, String area) {

        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assert user != null;

        int billAmount = Integer.parseInt(amount);

        if (BALANCE >= billAmount) {
            int updatedBalance = BALANCE - billAmount;

            // This single timestamp becomes the order's time_stamp and the history entry's time,
            // and it is also passed to DB.order.
            final long timestamp = System.currentTimeMillis();
            Map<String, Object> map = new HashMap<>();
            map.put("account", accountNumber);
            map.put("service_type", itemName);
            // The order map stores the amount as an int, while the history map below keeps the raw
            // string.
            map.put("amount", Integer.parseInt(amount));
            map.put("token", preferencesManager.getToken("token"));
            map.put("time_stamp", String.valueOf(timestamp));
            map.put("name", acName);
            map.put("date", date);
            map.put("number", number);
            map.put("area", area);
            map.put("email", user.getEmail());
            // Both records start with an empty trxID and a pending status.
            map.put("trxID", "");
            map.put("status", "pending");
            map.put("uid", user.getUid());

            Map<String, Object> historyMap = new HashMap<>();
            historyMap.put("name", itemName);
            historyMap.put("amount", amount);
            historyMap.put("email", user.getEmail());
            historyMap.put("trxID", "");
            historyMap.put("number", accountNumber);
            historyMap.put("type", "Bill Pay");
            historyMap.put("status", "pending");
            historyMap.put("time", String.valueOf(timestamp));
            historyMap.put("uid", user.getUid());


            // The dialog stays up until the DB.order callback dismisses it, either in
            // updateBalance or in the failure branch.
            loading.show();
            loading.setLoadingText("Loading...");

            // updatedBalance was computed from BALANCE before this call. The callback applies that
            // value rather than re-reading the balance.
            DB.order("bill", timestamp, map, historyMap, user.getUid(), billAmount).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // The admin notification is sent only after a successful write, and only after
                    // the balance and the form have been updated.
                    updateBalance(updatedBalance);
                    SendNotification.sendNotification(BillPay.this,
                            preferencesManager.getAdminToken("adToken"),
                            "BillPay Request",
                            "You have received a new " + itemName + " Pay request. ");
                } else {
                    loading.dismiss();
                    Toast.makeText(BillPay.this, "Bill Failed...", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(BillPay.this, "Insufficient balance for the transfer.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes the new balance to both the shared static and the local copy, so the dashboard and
     * the next payment on this screen see the same value.
     */
    public final void updateBalance(int newBalance) {
        successDialog.show();
        DashboardFragment.balance = newBalance;
        BALANCE = newBalance;
        // Clear input fields and reset state after successful payment
        numberEt.setText("");
        amountEt.setText("");
        acNumberEt.setText("");
        acNameEt.setText("");
        areaEt.setText("");
        dateEt.setText("");
        // Clearing itemName means the next request needs a fresh biller tap before it passes
        // validation.
        itemName = null;
        loading.dismiss();
    }


    /**
     * Builds the picker once and opens it on today's date. A chosen date is written as dd/MM/yyyy;
     * Calendar months start at 0, so month index 2 with day 5 gives 05/03 followed by the year.
     */
    public final void initDatePicker() {
        Calendar newCalendar = Calendar.getInstance();
        mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yyyy");
                dateEt.setText(sd.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


        // Future days cannot be picked. The limit is fixed at the moment initDatePicker runs.
        mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

}
