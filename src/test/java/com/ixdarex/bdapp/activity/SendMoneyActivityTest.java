/*
 * Tests the send-money screen. setUp stores a receiver and a signed-in sender with a balance of
 * 500. It sets the DashboardFragment balance, name and phone statics and points the push URL
 * property at a local address, which tearDown clears. search() looks up a number and should open
 * the SendMoney dialog. confirm() fills that dialog and drains the main looper one task at a time.
 * The tests then check both balances and the two history entries, or check that nothing changed.
 */
package com.ixdarex.bdapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.extra.Constants;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.samples.SendMoney;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendMoneyActivityTest {
    private String sender, receiver;
    private SendMoneyActivity activity;

    @Before
    public void setUp() {
        Fixtures.reset();
        // Set before the activity is built, so the screen sees it from the start.
        System.setProperty(Constants.PUSH_URL_PROPERTY, "http://127.0.0.1:9/");
        receiver = Fixtures.account("Rahim", "01822222222", 100);
        sender = Fixtures.signedIn("Asha", "01711111111", 500);
        DashboardFragment.balance = 500;
        DashboardFragment.name = "Asha";
        DashboardFragment.phone = "01711111111";
        activity = Robolectric.buildActivity(SendMoneyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(Constants.PUSH_URL_PROPERTY);
    }

    private void search(String number) {
        // Clears any earlier error, so each assertion sees only the error of this search.
        activity.numberEt.setError(null);
        activity.numberEt.setText(number);
        activity.searchBtn.performClick();
        Fixtures.idle();
    }

    private static void confirm(SendMoney dialog, String amount, String pin) throws InterruptedException {
        dialog.amountEt.setText(amount);
        dialog.noteEt.setText("rent");
        dialog.pinEt.setText(pin);
        dialog.confirmBtn.performClick();
        // One callback at a time, a millisecond apart: both history entries are keyed by the time in ms.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Draining one task per pass with a 1 ms sleep gives the two history entries different
        // keys.
        while (!looper.isIdle()) {
            Thread.sleep(1);
            looper.runOneTask();
        }
    }

    private long balance(String uid) {
        // Unboxing to long throws if the balance node is missing.
        return Fixtures.read("users/" + uid + "/balance").getValue(Long.class);
    }

    @Test
    public void ownAndUnknownNumbersShowTheirErrors() {
        // Searching the sender's own number sets an error on numberEt.
        search("01711111111");
        assertEquals("নিজের নাম্বার এ সেন্ড-মানি করা যাবে না...", activity.numberEt.getError().toString());
        // An unknown number also sets an error and leaves the dialog closed.
        search("01900000000");
        assertNotNull(activity.numberEt.getError());
        assertFalse(activity.sendMoney.isShowing());
    }

    @Test
    public void aTransferMovesTheBalanceAndWritesBothHistoryEntries() throws InterruptedException {
        search("01822222222");
        SendMoney dialog = activity.sendMoney;
        assertTrue(dialog.isShowing());
        assertEquals("Rahim", dialog.transferredUserName.getText().toString());
        assertTrue(dialog.emailTv.getText().toString().contains(Fixtures.read("users/" + receiver + "/email").getValue(String.class)));
        assertTrue(dialog.phoneTv.getText().toString().contains("01822222222"));

        // Refused in turn: an empty amount, zero, a wrong PIN, and 600 above the balance of 500.
        for (String[] bad : new String[][]{{"", Fixtures.PIN}, {"0", Fixtures.PIN}, {"100", "9999"}, {"600", Fixtures.PIN}}) {
            confirm(dialog, bad[0], bad[1]);
        }
        assertFalse(Fixtures.read("history").exists());
        assertEquals(500, balance(sender));
        assertEquals(100, balance(receiver));

        // 500 minus 150 leaves 350 for the sender, and 100 plus 150 gives 250 to the receiver.
        confirm(dialog, "150", Fixtures.PIN);
        assertEquals(350, balance(sender));
        assertEquals(250, balance(receiver));
        // Maps each history entry's type to its uid; both entries store the amount as the string
        // "150".
        Map<String, String> types = new HashMap<>();
        for (DataSnapshot entry : Fixtures.read("history").getChildren()) {
            assertEquals("150", entry.child("amount").getValue(String.class));
            types.put(entry.child("type").getValue(String.class), entry.child("uid").getValue(String.class));
        }
        assertEquals(sender, types.get("Send Money"));
        assertEquals(receiver, types.get("Received Money"));
        String message = dialog.successDialog.msgTv.getText().toString();
        assertTrue(message.contains("Rahim") && message.contains("150"));
    }

    @Test
    public void bothBalancesMoveTogetherFromWhatIsStored() throws InterruptedException {
        search("01822222222");
        // Only the receiver's balance is refused, yet the sender keeps 500 and no history is
        // written: both balances move together or not at all.
        FirebaseDatabase.getInstance().denyWrites("users/" + receiver + "/balance");
        confirm(activity.sendMoney, "150", Fixtures.PIN);
        assertEquals(500, balance(sender));
        assertEquals(100, balance(receiver));
        assertFalse(Fixtures.read("history").exists());

        FirebaseDatabase.getInstance().denyWrites();
        // The receiver's stored balance becomes 300 after the earlier lookup, so 300 plus 150
        // gives 450.
        Fixtures.put("users/" + receiver + "/balance", 300);
        confirm(activity.sendMoney, "150", Fixtures.PIN);
        assertEquals(350, balance(sender));
        assertEquals(450, balance(receiver));
    }
}
