/*
 * Tests the profile screen, reached the way a user reaches it: by clicking profileLay on the
 * dashboard. open() signs in Rahim with a balance of 250 and keeps uid, main and controller in
 * fields, which later steps and assertions reuse. It also builds ProfileActivity from the very
 * intent the click started. The tests check the shown details, the privacy link, a name change
 * through the Change dialog and an image upload with its failure case. They also check that a
 * destroyed profile no longer follows changes to the user.
 */
package com.ixdarex.bdapp.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.fragments.SupportFragmentTest;
import com.ixdarex.bdapp.samples.Change;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Set by open(); it builds the users/<uid> paths that the assertions read.
     */
    private String uid;

    private MainActivity main;
    /**
     * Kept so that a test can drive the screen through pause, stop and destroy.
     */
    private ActivityController<ProfileActivity> controller;

    /** Signs in and opens the profile from the dashboard's profileLay. */
    private ProfileActivity open() {
        uid = Fixtures.signedIn("Rahim", "01711111111", 250);
        main = SupportFragmentTest.main();
        dashboard().profileLay.performClick();
        // The dashboard click only records the intent; the activity is built from it in the next
        // steps, so it gets the same extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        // Runs after setup so the asserted views already hold the loaded user.
        Fixtures.idle();
        return controller.get();
    }

    private DashboardFragment dashboard() {
        // Looked up on each call, so it returns whatever fragment currently fills
        // fragment_container.
        return (DashboardFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void showsTheSavedUsersDetailsAndOpensThePrivacyPolicy() {
        Fixtures.reset();
        Fixtures.put("privacy_policy/id_/link", "https://bdapp.test/privacy");
        // A second account exists, so the screen has to show the signed-in user rather than some
        // other row.
        Fixtures.account("Other", "01799999999", 5);
        ProfileActivity activity = open();
        assertEquals("Rahim", activity.nameTv.getText().toString());
        assertEquals(Fixtures.read("users/" + uid + "/email").getValue(String.class), activity.emailTv.getText().toString());
        assertEquals("01711111111", activity.numberTv.getText().toString());
        // The balance is shown with a " TK" suffix: 250 becomes "250 TK".
        assertEquals("250 TK", activity.balanceTv.getText().toString());

        activity.privacyPolicyView.performClick();
        // The link stored under privacy_policy/id_/link must come back as the data of an
        // ACTION_VIEW intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://bdapp.test/privacy", intent.getDataString());
    }

    @Test
    public void changeNameUpdatesTheUserAndTheScreen() {
        Fixtures.reset();
        ProfileActivity activity = open();
        activity.changeNameView.performClick();
        Change change = activity.changeALL;
        assertTrue(change.isShowing());
        // The shared Change dialog shows only the name section for this action.
        assertEquals(View.VISIBLE, change.nameLay.getVisibility());
        assertEquals(View.GONE, change.passwordLay.getVisibility());
        change.nameEt.setText("Karim Uddin");
        change.nameBtn.performClick();
        Fixtures.idle();
        assertEquals("Karim Uddin", Fixtures.read("users/" + uid + "/name").getValue(String.class));
        assertEquals("Karim Uddin", activity.nameTv.getText().toString());
    }

    @Test
    public void pickedImageIsUploadedAndBecomesThePhoto() throws Exception {
        Fixtures.reset();
        ProfileActivity activity = open();
        File picked = new File(activity.getCacheDir(), "picked.png");
        // Eight known bytes, compared byte for byte with the uploaded copy.
        byte[] bytes = {1, 2, 3, 4, 5, 6, 7, 8};
        Files.write(picked.toPath(), bytes);

        activity.uploadImg.performClick();
        Fixtures.idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Hands the file back as if the picker had returned RESULT_OK.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Fixtures.idle();
        String photo = Fixtures.read("users/" + uid + "/photo").getValue(String.class);
        Uri stored = Uri.parse(photo);
        // The stored photo is a URI whose path ends in profile_images/<uid>.
        assertTrue(photo, stored.getPath().endsWith("profile_images/" + uid));
        assertArrayEquals(bytes, Files.readAllBytes(new File(stored.getPath()).toPath()));

        // gone.png was never written, so this upload fails; the toast must appear and the earlier
        // photo must stay.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "gone.png"))));
        Fixtures.idle();
        assertEquals("Image upload failed...", ShadowToast.getTextOfLatestToast());
        assertEquals(photo, Fixtures.read("users/" + uid + "/photo").getValue(String.class));
    }

    @Test
    public void userChangesAfterProfileIsClosedLeaveItAlone() {
        Fixtures.reset();
        ProfileActivity activity = open();
        activity.backBtn.performClick();
        assertTrue(activity.isFinishing());
        // Finishing alone does not destroy the activity, so the controller runs the rest of the
        // lifecycle.
        controller.pause().stop().destroy();

        // The PIN change goes through the dashboard, which still works after the profile has gone.
        dashboard().changePinLay.performClick();
        Change change = dashboard().changeALL;
        change.oldPinEt.setText(Fixtures.PIN);
        change.newPinEt.setText("5678");
        change.pinBtn.performClick();
        Fixtures.idle();
        assertEquals("5678", Fixtures.read("users/" + uid + "/pin").getValue(String.class));
        String shown = activity.nameTv.getText().toString();
        // A name stored after destroy must not reach the closed screen's nameTv.
        Fixtures.put("users/" + uid + "/name", "Karim Uddin");
        assertEquals(shown, activity.nameTv.getText().toString());
    }
}
