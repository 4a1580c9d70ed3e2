package com.ixdarex.bdapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.samples.Loading;
import com.ixdarex.bdapp.samples.Success;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Steps shared by the tests of the request screens. */
@RunWith(RobolectricTestRunner.class)
abstract class RequestScreens {
    /**
     * Set by signIn(); succeeded, nothingWritten, refuseDebits and credit all read it, so signIn
     * must come first.
     */
    String uid;

    @Before
    public void reset() {
        Fixtures.reset();
    }

    void signIn(int balance) {
        uid = Fixtures.signedIn("Rana", "01711111111", balance);
    }

    static MainActivity dashboard() {
        return idle(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The screen that a click on from started. */
    static Activity started(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return idle(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get());
    }

    /** The screen, with the balance that the dashboard would have set. */
    static <T extends Activity> T open(Class<T> type, int balance, Intent intent) {
        // The static balance is set before the screen is built, as the dashboard would have left
        // it. The tests then check that the stored balance, not this copy, is the one debited.
        DashboardFragment.balance = balance;
        return idle(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** Two rows, a and b, of an admin-kept list. */
    static void rows(String node, String field, String a, String b) {
        Fixtures.put(node + "/a", Map.of(field, a));
        Fixtures.put(node + "/b", Map.of(field, b));
    }

    static <T> T idle(T activity) {
        Fixtures.idle();
        return activity;
    }

    /** Types the id/text pairs into the fields and submits. */
    static void submit(Activity activity, Object... idText) {
        // idText alternates view id and text; an odd count fails with
        // ArrayIndexOutOfBoundsException at idText[i + 1].
        for (int i = 0; i < idText.length; i += 2)
            ((EditText) activity.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        activity.findViewById(R.id.submitBtn).performClick();
        Fixtures.idle();
    }

    static String error(Activity activity, int id) {
        // A field with no error gives the string "null".
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    /** Taps the row at position; true if then that row alone is highlighted. */
    static boolean tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the highlight work posted by the click run before the rows are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ViewGroup row = (ViewGroup) list.findViewHolderForAdapterPosition(i).itemView;
            // A row fails the check if it has a ColorDrawable background but is not the tapped
            // row, or lacks one but is. Every row must be laid out, or its view holder is null.
            if (row.getChildAt(0).getBackground() instanceof ColorDrawable == (i == position)) return false;
        }
        return true;
    }

    /** The newest request of node, with its history entry, the balance, the dialog and the cleared form checked. */
    DataSnapshot succeeded(Activity activity, String node, int balance, String type) {
        // last() takes the final child in read order as the newest request.
        DataSnapshot request = last(node), history = last("history");
        assertEquals("pending", request.child("status").getValue(String.class));
        assertEquals(uid, request.child("uid").getValue(String.class));
        assertEquals(type, history.child("type").getValue(String.class));
        assertEquals("pending", history.child("status").getValue(String.class));
        assertEquals(balance, (int) Fixtures.read("users/" + uid + "/balance").getValue(Integer.class));
        assertTrue(ShadowDialog.getLatestDialog() instanceof Success && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((EditText) activity.findViewById(R.id.amountEt)).length());
        return request;
    }

    void nothingWritten(String node, int balance) {
        assertFalse(Fixtures.read(node).exists() || Fixtures.read("history").exists());
        assertEquals(balance, (int) Fixtures.read("users/" + uid + "/balance").getValue(Integer.class));
    }

    /** The stored balance refuses the next writes, as the server's rules may. */
    void refuseDebits() {
        // Stays in force until refused() lifts it.
        FirebaseDatabase.getInstance().denyWrites("users/" + uid + "/balance");
    }

    /** After a refused write: its toast, nothing stored, no loading dialog left; then writes are taken again. */
    void refused(String toast, String node, int balance) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        nothingWritten(node, balance);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof Loading && d.isShowing()));
        // Called with no path, it lifts the refusal so the next attempt can be written.
        FirebaseDatabase.getInstance().denyWrites();
    }

    /** A credit stored while the screen is open, as the admin makes it. */
    void credit(int balance) {
        Fixtures.put("users/" + uid + "/balance", balance);
    }

    static DataSnapshot last(String node) {
        DataSnapshot last = null;
        // Stays null when the node has no children.
        for (DataSnapshot child : Fixtures.read(node).getChildren()) last = child;
        return last;
    }
}
