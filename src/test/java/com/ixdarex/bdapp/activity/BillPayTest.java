/*
 * Tests the bill payment screen: a biller is picked from the list, a month is chosen, and the form
 * is submitted with a 650 amount. The expected balances are the stored balance minus 650, for
 * example 900 becomes 250, and a refused debit, a missing month or a balance under 650 must leave
 * no bill record behind.
 */
package com.ixdarex.bdapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.view.MotionEvent;

import com.google.firebase.database.DataSnapshot;
import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BillPayTest extends RequestScreens {

    /**
     * Fills every form field except the month and submits; each test sets the month on its own.
     */
    private void pay(BillPay activity) {
        submit(activity, R.id.acNumberEt, "778899", R.id.acNameEt, "Rana", R.id.numberEt, "01755555555",
                R.id.amountEt, "650", R.id.areaEt, "Mirpur");
    }

    @Test
    public void chosenBillerIsPaidForThePickedMonth() {
        rows("bill_pay", "bName", "DESCO", "Titas Gas");
        signIn(900);
        BillPay activity = open(BillPay.class, 900, null);
        assertTrue(tap(activity.bBankingRecycler, 1));
        activity.dateEt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 2 appears as 03 in the day-first date
        // string checked below.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Fixtures.idle();
        pay(activity);
        DataSnapshot request = succeeded(activity, "bill", 250, "Bill Pay");
        // Tapping row 1 picked the second biller, so its name is the service type.
        assertEquals("Titas Gas", request.child("service_type").getValue(String.class));
        assertEquals("05/03/2024", request.child("date").getValue(String.class));
    }

    @Test
    public void billIsPaidFromTheStoredBalanceOrNotAtAll() {
        rows("bill_pay", "bName", "DESCO", "Titas Gas");
        signIn(900);
        BillPay activity = open(BillPay.class, 900, null);
        tap(activity.bBankingRecycler, 0);
        activity.dateEt.setText("05/03/2024");
        refuseDebits();
        pay(activity);
        refused("Bill Failed...", "bill", 900);
        // The expected 350 is 1000 minus 650, not 900 minus 650, so the charge follows the
        // credited balance rather than the 900 the screen was opened with.
        credit(1000);
        pay(activity);
        succeeded(activity, "bill", 350, "Bill Pay");
    }

    @Test
    public void missingMonthAndLowBalanceWriteNothing() {
        rows("bill_pay", "bName", "DESCO", "Titas Gas");
        signIn(300);
        BillPay activity = open(BillPay.class, 300, null);
        tap(activity.bBankingRecycler, 0);
        // The first submit has no month and gets the month error; the second has one, but 650
        // exceeds the 300 balance.
        pay(activity);
        assertEquals("Please Select Billed Month...", error(activity, R.id.dateEt));
        activity.dateEt.setText("05/03/2024");
        pay(activity);
        assertEquals("Insufficient balance for the transfer.", ShadowToast.getTextOfLatestToast());
        nothingWritten("bill", 300);
    }
}
