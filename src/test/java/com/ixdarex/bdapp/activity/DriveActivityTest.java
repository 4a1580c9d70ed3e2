/*
 * Tests the drive offer screens against three offers written in setUp: a GP drive offer, a GP
 * regular offer and a Robi drive offer. DriveActivity and RegularDriveActivity use the same GP and
 * Robi tab fragments and must each list only offers of their own kind. An order placed through the
 * Drive dialog must check balance, number and PIN and debit the account before a drive_order
 * record, a history entry and the new balance appear. DashboardFragment.balance is a static field
 * the test sets by hand before each dialog opens.
 */
package com.ixdarex.bdapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.Constants;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.fragments.drive.GP;
import com.ixdarex.bdapp.fragments.drive.Robi;
import com.ixdarex.bdapp.models.DriveModel;
import com.ixdarex.bdapp.samples.Drive;
import com.ixdarex.bdapp.samples.Success;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DriveActivityTest {

    @Before
    public void setUp() {
        Fixtures.reset();
        System.setProperty(Constants.PUSH_URL_PROPERTY, "http://127.0.0.1:9/");
        offer("1", "GP", false);
        offer("2", "GP", true);
        offer("3", "Robi", false);
    }

    @After
    public void tearDown() {
        System.clearProperty(Constants.PUSH_URL_PROPERTY);
    }

    /**
     * Every offer has discount 80 and regularPrice 100; isRegular decides which screen lists it,
     * and the name marks the kind, so GP with true gives GP regular.
     */
    private static void offer(String key, String operator, boolean regular) {
        Map<String, Object> offer = new HashMap<>();
        offer.put("offerName", operator + (regular ? " regular" : " drive"));
        offer.put("operator", operator);
        offer.put("division", "Dhaka");
        offer.put("duration", "7");
        offer.put("regularPrice", "100");
        offer.put("discount", "80");
        offer.put("isRegular", regular);
        Fixtures.put("drive_offers/" + key, offer);
    }

    private static Fragment page(FragmentActivity activity, int position) {
        // Page 0 is already current, so only later pages need a jump; false skips the scroll
        // animation, and idle() runs the pending work before the fragment is looked up by its f
        // tag.
        if (position > 0) activity.<ViewPager2>findViewById(R.id.offer_view_pager).setCurrentItem(position, false);
        Fixtures.idle();
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    @Test
    public void eachTabListsOnlyItsOperatorsOffersOfTheScreensKind() {
        DriveActivity drive = Robolectric.buildActivity(DriveActivity.class).setup().get();
        // Six operator tabs; page 3 is the Robi tab on both screens.
        assertEquals(6, drive.tabLayout.getTabCount());
        GP gp = (GP) page(drive, 0);
        // Of the two GP offers, only the one with isRegular false belongs on this screen.
        assertEquals(1, gp.list.size());
        assertEquals("GP drive", ((DriveModel) gp.list.get(0)).getOfferName());
        Robi robi = (Robi) page(drive, 3);
        assertEquals(1, robi.list.size());
        assertEquals(View.GONE, robi.no_data.getVisibility());

        RegularDriveActivity regular = Robolectric.buildActivity(RegularDriveActivity.class).setup().get();
        gp = (GP) page(regular, 0);
        assertEquals(1, gp.list.size());
        assertEquals("GP regular", ((DriveModel) gp.list.get(0)).getOfferName());
        robi = (Robi) page(regular, 3);
        // The only Robi offer is a drive offer, so the regular screen's Robi tab is empty and
        // shows no_data.
        assertTrue(robi.list.isEmpty());
        assertEquals(View.VISIBLE, robi.no_data.getVisibility());
    }

    @Test
    public void anOrderWritesDriveOrderHistoryAndTheNewBalance() {
        String uid = Fixtures.signedIn("Asha", "01711111111", 500);
        DriveActivity activity = Robolectric.buildActivity(DriveActivity.class).setup().get();
        GP gp = (GP) page(activity, 0);

        // 50 is below the 80 price, so the first confirm ends at the insufficient-balance toast.
        DashboardFragment.balance = 50;
        Drive dialog = tap(gp);
        assertTrue(dialog.nameTv.getText().toString().contains("GP drive"));
        assertTrue(dialog.operatorTv.getText().toString().contains("GP"));
        assertTrue(dialog.divisionTv.getText().toString().contains("Dhaka"));
        confirm(dialog, "01811111111", Fixtures.PIN);
        assertEquals("Insufficient balance for the transfer.", ShadowToast.getTextOfLatestToast());

        DashboardFragment.balance = 500;
        dialog = tap(gp);
        FirebaseDatabase.getInstance().denyWrites("users/" + uid + "/balance"); // no debit: no order either
        confirm(dialog, "01811111111", Fixtures.PIN);
        assertEquals("Order Failed...", ShadowToast.getTextOfLatestToast());
        FirebaseDatabase.getInstance().denyWrites();
        // With the denial lifted, the next two attempts fail validation instead: a ten-digit
        // number, then a wrong PIN.
        confirm(dialog, "0181111111", Fixtures.PIN);
        assertNotNull(dialog.numberEt.getError());
        confirm(dialog, "01811111111", "9999");
        assertNotNull(dialog.pinEt.getError());
        assertFalse(Fixtures.read("drive_order").exists());
        assertFalse(Fixtures.read("history").exists());
        // All the failures above together left no order, no history and the starting 500 balance.
        assertEquals(500L, (long) Fixtures.read("users/" + uid + "/balance").getValue(Long.class));

        confirm(dialog, "01811111111", Fixtures.PIN);
        DataSnapshot order = Fixtures.read("drive_order").getChildren().iterator().next();
        assertEquals("01811111111", order.child("number").getValue(String.class));
        // The order's price is the offer's discount value, not its regularPrice of 100.
        assertEquals("80", order.child("price").getValue(String.class));
        assertEquals("pending", order.child("status").getValue(String.class));
        assertEquals(uid, order.child("uid").getValue(String.class));
        DataSnapshot history = Fixtures.read("history").getChildren().iterator().next();
        assertEquals("Drive Offer", history.child("type").getValue(String.class));
        assertEquals("pending", history.child("status").getValue(String.class));
        assertEquals(uid, history.child("uid").getValue(String.class));
        // 420 is 500 minus the 80 price.
        assertEquals(420L, (long) Fixtures.read("users/" + uid + "/balance").getValue(Long.class));
        assertTrue(ShadowDialog.getLatestDialog() instanceof Success && ShadowDialog.getLatestDialog().isShowing());
    }

    private static Drive tap(GP gp) {
        // A MeasureSpec value of 0 means unspecified; the layout call then gives the list room so
        // the first row exists to click.
        gp.recyclerView.measure(0, 0);
        gp.recyclerView.layout(0, 0, 1000, 2000);
        gp.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Fixtures.idle();
        // The dialog comes from the fragment's driveDialog field, so a test can fill and confirm
        // the same dialog several times.
        return gp.driveDialog;
    }

    private static void confirm(Drive dialog, String number, String pin) {
        dialog.numberEt.setText(number);
        dialog.pinEt.setText(pin);
        dialog.confirmBtn.performClick();
        Fixtures.idle();
    }
}
