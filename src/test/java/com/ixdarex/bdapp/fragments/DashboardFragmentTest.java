/*
 * Tests the dashboard fragment inside MainActivity. open() signs in Rahim with a balance of 750,
 * builds MainActivity and returns the fragment in fragment_container. started() pops the next
 * started intent and gives its class name, or null if there is none. idleFor advances the main
 * looper by the given time. The tests cover the shown user, notice, slides and marquee, the
 * balance tap and the service grid. They also cover each card's screen, logout, and PIN and
 * password changes through the Change dialog.
 */
package com.ixdarex.bdapp.fragments;

import static com.ixdarex.bdapp.Fixtures.PASSWORD;
import static com.ixdarex.bdapp.Fixtures.PIN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.denzcoskun.imageslider.models.SlideModel;
import com.google.firebase.auth.FirebaseAuth;
import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.activity.*;
import com.ixdarex.bdapp.auth.LoginActivity;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.samples.Change;
import com.ixdarex.bdapp.samples.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    MainActivity main;
    /**
     * Set by open() and used to build the users/<uid> paths.
     */
    String uid;

    DashboardFragment open() {
        uid = Fixtures.signedIn("Rahim", "01711111111", 750);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixtures.idle();
        return (DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    String started() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Each call takes one intent off the queue, so the loop below reads exactly the one each
        // click started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsTheUserNoticesAndBalanceTap() {
        Fixtures.reset();
        Fixtures.put("notice/note", "Eid offer");
        Fixtures.put("thumbnails/1/url", "file:///slide.png");
        // The pNotice node feeds the Notice dialog: its msg field becomes noticeTv.
        Fixtures.put("pNotice", java.util.Map.of("name", "Hello", "msg", "Welcome"));
        DashboardFragment d = open();
        // The first slide comes from thumbnails/1/url.
        assertEquals("file:///slide.png", ((SlideModel) d.arrayList.get(0)).getImageUrl());
        assertEquals("Rahim", d.nameTv.getText().toString());
        assertEquals("01711111111", d.numberTv.getText().toString());
        assertEquals("Eid offer", d.marqueeText.getText().toString());
        Notice n = (Notice) ShadowDialog.getLatestDialog();
        // The dialog's context wraps main itself.
        assertSame(main, ((ContextWrapper) n.getContext()).getBaseContext());
        assertEquals("Welcome", n.noticeTv.getText().toString());
        // After the notice is shown, the saved dialog flag reads false.
        assertFalse(new SharedPreferencesManager(main).getDialog());

        d.tapBalance.performClick();
        // The tap shows "750 BDT"; after 4000 ms the label returns to "Main Balance".
        assertEquals("750 BDT", d.tapBalance.getText().toString());
        idleFor(4000);
        assertEquals("Main Balance", d.tapBalance.getText().toString());

        // Counts the notices shown so far, so the reselection below can prove that no new one
        // appears.
        long notices = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof Notice).count();
        main.bottomNavigation.setSelectedItemId(R.id.home); // a new dashboard: the notice is not shown again
        Fixtures.idle();
        assertEquals(notices, ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof Notice).count());

        Fixtures.put("users/" + uid + "/name", "Rahim Uddin"); // only the new dashboard follows the user
        assertEquals("Rahim", d.nameTv.getText().toString());
        DashboardFragment now = (DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("Rahim Uddin", now.nameTv.getText().toString());
    }

    @Test
    public void gridTapOpensMobileBanking() {
        Fixtures.reset();
        Fixtures.put("mobile_banking/1/mName", "bKash");
        // Keys 1 and 2 list bKash then Nagad, so grid child 1 must start MobileBanking with Nagad.
        Fixtures.put("mobile_banking/2/mName", "Nagad");
        DashboardFragment d = open();
        // No notice/note is stored, so the marquee is hidden.
        assertEquals(View.GONE, d.marqueeText.getVisibility());
        d.services.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MobileBanking.class.getName(), intent.getComponent().getClassName());
        assertEquals("Nagad", intent.getStringExtra("service_name"));
    }

    @Test
    public void cardsOpenTheirScreens() {
        Fixtures.reset();
        View v = open().getView();
        // Parallel arrays: cards[i] must start screens[i].
        int[] cards = {R.id.topUpLay, R.id.driveLay, R.id.regularLay, R.id.sendMoneyLay, R.id.addMoneyLay,
                R.id.gRechargeLay, R.id.directBanking, R.id.billPayLay, R.id.profileLay};
        Class<?>[] screens = {TopupActivity.class, DriveActivity.class, RegularDriveActivity.class, SendMoneyActivity.class,
                AddMoneyActivity.class, GRechargeActivity.class, DirectBanking.class, BillPay.class, ProfileActivity.class};
        for (int i = 0; i < cards.length; i++) {
            v.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
        for (int card : new int[]{R.id.transactionLay, R.id.savingsLay}) {
            // Reset each time so that the assertion cannot match the toast of the previous card.
            ShadowToast.reset();
            v.findViewById(card).performClick();
            assertEquals("Coming Soon...", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void logoutClearsAndReturnsToLogin() {
        Fixtures.reset();
        DashboardFragment d = open();
        d.logoutLay.performClick();
        // Logout starts LoginActivity only after a delay, hence the 1300 ms advance.
        idleFor(1300);
        assertEquals(LoginActivity.class.getName(), started());
        assertTrue(main.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Logout also clears the saved uid.
        assertNull(new SharedPreferencesManager(main).getUID());
    }

    @Test
    public void changeDialogChangesThePin() {
        Fixtures.reset();
        DashboardFragment d = open();
        d.changePinLay.performClick();
        Change c = (Change) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, c.pinLay.getVisibility());
        assertEquals(View.GONE, c.passwordLay.getVisibility());
        // A wrong old PIN sets an error and leaves the stored PIN unchanged.
        c.oldPinEt.setText("0000");
        c.newPinEt.setText("5678");
        c.pinBtn.performClick();
        Fixtures.idle();
        assertEquals("Wrong Pin...", c.oldPinEt.getError().toString());
        assertEquals(PIN, Fixtures.read("users/" + uid + "/pin").getValue(String.class));

        // The same dialog is reused: only the old PIN is corrected, and the new PIN is still 5678.
        c.oldPinEt.setText(PIN);
        c.pinBtn.performClick();
        Fixtures.idle();
        assertEquals("5678", Fixtures.read("users/" + uid + "/pin").getValue(String.class));
        assertEquals("5678", new SharedPreferencesManager(main).getPIN());
        // A successful change updates the stored and saved PIN and closes the dialog.
        assertFalse(c.isShowing());
    }

    @Test
    public void changeDialogChangesThePassword() {
        Fixtures.reset();
        DashboardFragment d = open();
        d.changePasswordLay.performClick();
        Change c = (Change) ShadowDialog.getLatestDialog();
        c.oldPasswordEt.setText(PASSWORD);
        c.newPasswordEt.setText("newpass9");
        c.passwordBtn.performClick();
        Fixtures.idle();
        assertEquals("newpass9", Fixtures.read("users/" + uid + "/password").getValue(String.class));
        assertEquals("newpass9", new SharedPreferencesManager(main).getPassword());
        String email = Fixtures.read("users/" + uid + "/email").getValue(String.class);
        // Signing in with the new password must succeed, so the auth password changed as well.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "newpass9").isSuccessful());
    }
}
