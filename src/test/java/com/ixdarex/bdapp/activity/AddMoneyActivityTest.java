/*
 * Tests the add-money flow from the dashboard: tapping the tile must start AddMoneyActivity with
 * three tabs, and the mobile-banking and bank tabs must list the configured methods and turn a
 * filled request dialog into matching addMoney and history records. Each test starts from
 * Fixtures.reset() and a signed-in account with balance 100, opens the screen through openTab,
 * then drives its fragment's list and PaymentMethod dialog directly. The row helper forces a
 * RecyclerView layout so rows exist to click.
 */
package com.ixdarex.bdapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.Constants;
import com.ixdarex.bdapp.fragments.method.BankingBFragment;
import com.ixdarex.bdapp.fragments.method.MobileBankingFragment;
import com.ixdarex.bdapp.samples.PaymentMethod;
import com.ixdarex.bdapp.samples.Success;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyActivityTest {
    private String uid;

    @Before
    public void setUp() {
        // Set before any screen starts and cleared in tearDown, so the loopback value only applies
        // inside this class.
        System.setProperty(Constants.PUSH_URL_PROPERTY, "http://127.0.0.1:9/");
        Fixtures.reset();
        uid = Fixtures.signedIn("Karim", "01700000000", 100);
    }

    @After
    public void tearDown() {
        System.clearProperty(Constants.PUSH_URL_PROPERTY);
    }

    /**
     * Builds a record from alternating keys and values; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, Object> map(String... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Opens the dashboard's add-money screen on the given tab and returns that tab's fragment. */
    private Fragment openTab(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixtures.idle();
        main.findViewById(R.id.addMoneyLay).performClick();
        // Reuses the intent the dashboard fired, so AddMoneyActivity is built with whatever extras
        // the click put on it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddMoneyActivity.class.getName(), intent.getComponent().getClassName());
        AddMoneyActivity activity = Robolectric.buildActivity(AddMoneyActivity.class, intent).setup().get();
        Fixtures.idle();
        assertEquals("Auto Add Money", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("Mobile banking Add Money", activity.tabLayout.getTabAt(1).getText().toString());
        assertEquals("Bank Add Money", activity.tabLayout.getTabAt(2).getText().toString());
        activity.tabLayout.getTabAt(position).select();
        Fixtures.idle();
        // ViewPager2's fragment adapter tags each page fragment f plus its item id, which is the
        // position by default, so tab 1 is found under f1.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private static View row(RecyclerView recycler) {
        // A RecyclerView makes no rows until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition(0) returns null and the next line throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 2000);
        return recycler.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void fill(PaymentMethod dialog, String amount, String number, String trxId) {
        dialog.amountEt.setText(amount);
        dialog.senderNumberEt.setText(number);
        dialog.transactionIDEt.setText(trxId);
        dialog.submitBtn.performClick();
        Fixtures.idle();
    }

    /**
     * Returns the single child of node, failing as soon as a second one appears; with no children
     * it returns null, so a missing record shows up as a NullPointerException in the caller.
     */
    private DataSnapshot only(String node) {
        DataSnapshot found = null;
        for (DataSnapshot child : Fixtures.read(node).getChildren()) {
            assertNull(found);
            found = child;
        }
        return found;
    }

    @Test
    public void autoTabSaysComingSoon() {
        Fragment auto = openTab(0);
        // The auto tab's root must be a ViewGroup whose first child is the TextView; another
        // layout fails with a ClassCastException.
        assertEquals("Coming Soon...", ((TextView) ((android.view.ViewGroup) auto.getView()).getChildAt(0)).getText().toString());
    }

    @Test
    public void mobileBankingRequestWritesAddMoneyAndHistory() {
        Fixtures.put("payment_method/m1", map("logo", "", "methodName", "bKash", "transactionType", "Send Money", "number", "01811111111"));
        MobileBankingFragment tab = (MobileBankingFragment) openTab(1);
        View row = row(tab.recyclerView);
        assertEquals("bKash", text(row, R.id.nameTv));
        assertEquals("Send Money", text(row, R.id.transactionTypeTv));
        assertEquals("01811111111", text(row, R.id.numberTv));

        row.performClick();
        Fixtures.idle();
        PaymentMethod dialog = tab.paymentMethod;
        assertTrue(dialog.isShowing());
        // Each bad submission leaves one field invalid in turn: no amount, a ten-digit sender
        // number instead of eleven, then no transaction ID, and each must set that field's error.
        fill(dialog, "", "01900000000", "TX1");
        assertNotNull(dialog.amountEt.getError());
        fill(dialog, "500", "0190000000", "TX1");
        assertNotNull(dialog.senderNumberEt.getError());
        fill(dialog, "500", "01900000000", "");
        assertNotNull(dialog.transactionIDEt.getError());
        // None of the three rejected submissions may have written anything.
        assertFalse(Fixtures.read("addMoney").exists());
        assertFalse(Fixtures.read("history").exists());

        fill(dialog, "500", "01900000000", "TX1");
        DataSnapshot request = only("addMoney");
        DataSnapshot history = only("history");
        // The request and its history entry carry one shared time string, and the loop then checks
        // the fields they must both hold.
        assertEquals(request.child("time").getValue(String.class), history.child("time").getValue(String.class));
        for (DataSnapshot entry : new DataSnapshot[]{request, history}) {
            assertEquals("bKash", entry.child("type").getValue(String.class));
            assertEquals("pending", entry.child("status").getValue(String.class));
            assertEquals("500", entry.child("amount").getValue(String.class));
            assertEquals("01900000000", entry.child("number").getValue(String.class));
            assertEquals("TX1", entry.child("trxID").getValue(String.class));
            assertEquals(uid, entry.child("uid").getValue(String.class));
        }
        assertFalse(dialog.isShowing());
        // After a good submission the form dialog closes and a Success dialog is the one showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Success);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bankRequestCarriesTheBankName() {
        Fixtures.put("bank_method/b1", map("name", "City Bank", "accountHolder", "BD App", "accountNo", "1234",
                "ibnNo", "IB99", "branch", "Gulshan", "country", "Bangladesh", "bankLogo", "", "timestamp", "1"));
        BankingBFragment tab = (BankingBFragment) openTab(2);
        View row = row(tab.recyclerView);
        assertEquals("City Bank", text(row, R.id.nameTv));
        // Bank rows show each value after a fixed label prefix, unlike the mobile rows, which show
        // raw values.
        assertEquals("Account Holder Name: BD App", text(row, R.id.holderNameTv));
        assertEquals("Account No: 1234", text(row, R.id.accountTv));
        assertEquals("IBN No: IB99", text(row, R.id.ibnTv));
        assertEquals("Branch: Gulshan", text(row, R.id.branchTv));
        assertEquals("Country: Bangladesh", text(row, R.id.countryTv));

        row.performClick();
        Fixtures.idle();
        fill(tab.paymentMethod, "700", "01900000000", "TX2");
        // For a bank request the record's type is the bank's name, where the mobile test gets the
        // method name.
        assertEquals("City Bank", only("addMoney").child("type").getValue(String.class));
        assertEquals("City Bank", only("history").child("type").getValue(String.class));
        assertNull(tab.paymentMethod.transactionIDEt.getError());
    }
}
