/*
 * Tests the mobile-banking request screen through the RequestScreens helpers. The screen is
 * reached from the dashboard's payment-services list, or opened directly with a service_name
 * extra. Each send presses the send-money button and then submits a number, an amount and a PIN.
 */
package com.ixdarex.bdapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MobileBankingTest extends RequestScreens {

    /**
     * The send-money button is pressed first so that the request is filed with account_type
     * SendMoney.
     */
    private void send(MobileBanking activity, String amount, String pin) {
        activity.sendMoneyBtn.performClick();
        submit(activity, R.id.numberEt, "01733333333", R.id.amountEt, amount, R.id.pinEt, pin);
    }

    @Test
    public void dashboardServiceOpensTheScreenThatRequestsSendMoney() throws Exception {
        signIn(100);
        rows("mobile_banking", "mName", "bKash", "Nagad");
        MainActivity main = dashboard();
        // Rows a and b hold bKash and Nagad, so position 1 picks Nagad, which the stored request's
        // service must name.
        tap(main.findViewById(R.id.payment_services), 1);
        MobileBanking activity = (MobileBanking) started(main);
        send(activity, "50", Fixtures.PIN);
        // Balance 100 minus 50 leaves 50.
        DataSnapshot request = succeeded(activity, "transfer", 50, "MobileBanking");
        assertEquals("Nagad", request.child("service").getValue(String.class));
        assertEquals("SendMoney", request.child("account_type").getValue(String.class));
    }

    @Test
    public void requestIsPaidFromTheStoredBalanceOrNotAtAll() {
        signIn(100);
        // open sets DashboardFragment.balance to 100 before the screen is built.
        MobileBanking activity = open(MobileBanking.class, 100, new Intent().putExtra("service_name", "bKash"));
        refuseDebits();
        send(activity, "50", Fixtures.PIN);
        refused("Transfer Failed...", "transfer", 100);
        // The stored balance becomes 300 after the screen has read 100, so the expected 250 shows
        // the debit uses the stored value.
        credit(300);
        send(activity, "50", Fixtures.PIN);
        succeeded(activity, "transfer", 250, "MobileBanking");
    }

    @Test
    public void wrongPinAndLowBalanceWriteNothing() {
        signIn(60);
        MobileBanking activity = open(MobileBanking.class, 60, new Intent().putExtra("service_name", "bKash"));
        send(activity, "50", "9999");
        assertEquals("ভুল পিন...", error(activity, R.id.pinEt));
        // An amount of 70 exceeds the balance of 60, so only the toast appears and nothing is
        // written.
        send(activity, "70", Fixtures.PIN);
        assertEquals("Insufficient balance for the transfer.", ShadowToast.getTextOfLatestToast());
        nothingWritten("transfer", 60);
    }
}
