/*
 * Tests the global recharge screen: an operator is picked from the list and a number, amount and
 * PIN are submitted. The stored balance minus the 20 amount is expected afterwards, for example
 * 100 becomes 80, and a refused debit, a wrong PIN or an amount over the balance must leave no
 * recharge record.
 */
package com.ixdarex.bdapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DataSnapshot;
import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GRechargeActivityTest extends RequestScreens {

    private void recharge(GRechargeActivity activity, String amount, String pin) {
        submit(activity, R.id.numberEt, "919876543210", R.id.amountEt, amount, R.id.pinEt, pin);
    }

    @Test
    public void chosenOperatorIsRecharged() {
        rows("global_recharge", "name", "Jio", "Vodafone");
        signIn(100);
        GRechargeActivity activity = open(GRechargeActivity.class, 100, null);
        assertTrue(tap(activity.recyclerView, 1));
        // Choosing postpaid makes the record's recharge_type Postpaid; the last check expects the
        // toggle to be cleared again after a successful recharge.
        activity.postpaid.performClick();
        recharge(activity, "20", Fixtures.PIN);
        DataSnapshot request = succeeded(activity, "recharge", 80, "TopUp");
        // Row 1 is the second operator, so its name is the record's operatorName.
        assertEquals("Vodafone", request.child("operatorName").getValue(String.class));
        assertEquals("Postpaid", request.child("recharge_type").getValue(String.class));
        assertFalse(activity.postpaid.isChecked());
    }

    @Test
    public void rechargeIsPaidFromTheStoredBalanceOrNotAtAll() {
        rows("global_recharge", "name", "Jio", "Vodafone");
        signIn(100);
        GRechargeActivity activity = open(GRechargeActivity.class, 100, null);
        tap(activity.recyclerView, 0);
        refuseDebits();
        recharge(activity, "20", Fixtures.PIN);
        refused("TopUp Failed...", "recharge", 100);
        credit(150);
        recharge(activity, "20", Fixtures.PIN);
        // 130 is 150 minus 20: the charge follows the credited balance, not the 100 the screen was
        // opened with.
        succeeded(activity, "recharge", 130, "TopUp");
    }

    @Test
    public void wrongPinAndLowBalanceWriteNothing() {
        rows("global_recharge", "name", "Jio", "Vodafone");
        signIn(30);
        GRechargeActivity activity = open(GRechargeActivity.class, 30, null);
        tap(activity.recyclerView, 0);
        recharge(activity, "20", "9999");
        assertEquals("ভুল পিন...", error(activity, R.id.pinEt));
        // 40 exceeds the 30 balance; this screen's toast says Recharge where the other screens say
        // transfer.
        recharge(activity, "40", Fixtures.PIN);
        assertEquals("Insufficient balance for the Recharge.", ShadowToast.getTextOfLatestToast());
        nothingWritten("recharge", 30);
    }
}
