/*
 * Tests the direct bank transfer screen: a bank is picked from the list and a transfer form with
 * amount and PIN is submitted. Balances follow the stored balance minus the amount, for example
 * 1000 minus 500 leaves 500, and a refused debit, a wrong PIN or an amount over the balance must
 * write no bank_transfer record.
 */
package com.ixdarex.bdapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DirectBankingTest extends RequestScreens {

    private void transfer(DirectBanking activity, String amount, String pin) {
        submit(activity, R.id.clientNameEt, "Rana", R.id.accountNumberEt, "1002003", R.id.numberEt, "01744444444",
                R.id.amountEt, amount, R.id.branchNameEt, "Motijheel", R.id.zilaNameEt, "Dhaka", R.id.pinEt, pin);
    }

    @Test
    public void chosenBankGetsTheTransfer() {
        rows("direct_banking", "dName", "City Bank", "Dutch Bangla");
        signIn(1000);
        DirectBanking activity = open(DirectBanking.class, 1000, null);
        assertTrue(tap(activity.dBankingRecycler, 1));
        transfer(activity, "500", Fixtures.PIN);
        // Row 1 is the second bank, so the record's send_to holds that bank's name.
        assertEquals("Dutch Bangla", succeeded(activity, "bank_transfer", 500, "Direct Banking")
                .child("send_to").getValue(String.class));
    }

    @Test
    public void transferIsPaidFromTheStoredBalanceOrNotAtAll() {
        rows("direct_banking", "dName", "City Bank", "Dutch Bangla");
        signIn(1000);
        DirectBanking activity = open(DirectBanking.class, 1000, null);
        tap(activity.dBankingRecycler, 0);
        refuseDebits();
        transfer(activity, "500", Fixtures.PIN);
        refused("Transfer Failed...", "bank_transfer", 1000);
        credit(1200);
        transfer(activity, "500", Fixtures.PIN);
        // 700 is 1200 minus 500: the transfer is charged against the credited balance, not the
        // 1000 the screen opened with.
        succeeded(activity, "bank_transfer", 700, "Direct Banking");
    }

    @Test
    public void wrongPinAndLowBalanceWriteNothing() {
        rows("direct_banking", "dName", "City Bank", "Dutch Bangla");
        signIn(600);
        DirectBanking activity = open(DirectBanking.class, 600, null);
        tap(activity.dBankingRecycler, 0);
        // 9999 is not Fixtures.PIN, so the PIN field gets its error text.
        transfer(activity, "500", "9999");
        assertEquals("ভুল পিন...", error(activity, R.id.pinEt));
        // With the right PIN, 700 is more than the 600 balance, so only the toast results.
        transfer(activity, "700", Fixtures.PIN);
        assertEquals("Insufficient balance for the transfer.", ShadowToast.getTextOfLatestToast());
        nothingWritten("bank_transfer", 600);
    }
}
