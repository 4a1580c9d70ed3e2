/*
 * Checks the history tab of MainActivity against seeded history records. entry stores one record
 * under history/, openHistory opens the tab and lays out its RecyclerView, and text reads what a
 * row shows. The first test seeds records of the signed-in user and of another account out of time
 * order, then checks which rows appear, in what order and with what text for each type and status.
 * The second seeds only the other account's record, checks the empty state, and then checks that
 * the list stays empty after the tab is left.
 */
package com.ixdarex.bdapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.activity.MainActivity;
import com.ixdarex.bdapp.models.HistoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /**
     * Every field is stored as a string, and the time string is also the record's key under
     * history/.
     */
    private static void entry(String uid, String time, String name, String number, String type, String trxID, String status) {
        Map<String, Object> m = new HashMap<>();
        m.put("uid", uid);
        m.put("time", time);
        m.put("name", name);
        m.put("number", number);
        m.put("type", type);
        m.put("trxID", trxID);
        m.put("amount", "50");
        m.put("status", status);
        Fixtures.put("history/" + time, m);
    }

    private static HistoryFragment openHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixtures.idle();
        main.bottomNavigation.setSelectedItemId(R.id.history);
        Fixtures.idle();
        HistoryFragment fragment = (HistoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView recycler = fragment.recyclerView;
        // Measuring and laying out the list by hand makes it bind rows; at 4000 pixels tall all
        // four rows fit, so each position gets a view holder instead of null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 4000);
        return fragment;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A field the row hides reads as "-", which is how the expected table marks it.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    @Test
    public void listsOnlyTheUsersEntriesNewestFirst() {
        Fixtures.reset();
        String other = Fixtures.account("Other", "01800000000", 0);
        String uid = Fixtures.signedIn("Karim", "01700000000", 100);
        entry(uid, "1700000004000", "Add Money", "01900000000", "bKash", "TX9", "cancelled");
        entry(uid, "1700000001000", "Rahim", "01811111111", "Send Money", "lunch", "success");
        entry(other, "1700000002000", "Other", "01800000000", "TopUp", "", "pending");
        entry(uid, "1700000003000", "GP", "01711111111", "TopUp", "", "pending");
        entry(uid, "1700000005000", "Rahim", "01811111111", "Received Money", "", "success");

        HistoryFragment fragment = openHistory();
        assertEquals(View.VISIBLE, fragment.recyclerView.getVisibility());
        assertEquals(View.GONE, fragment.no_data.getVisibility());
        // Row text by type: Send Money shows the name and "Note: " plus the trxID; TopUp joins
        // name, number and type and hides the note; Add Money joins name and type and prefixes the
        // trxID with "TrxID: "; a cancelled status shows as refunded; Received Money hides both
        // note and status.
        String[][] expected = {
                {"Rahim", "Note: lunch", "success"},
                {"GP | 01711111111 | TopUp", "-", "pending"},
                {"Add Money | bKash", "TrxID: TX9", "refunded"},
                {"Rahim", "-", "-"},
        };
        assertEquals(expected.length, fragment.list.size());
        // Index 0 holds the oldest entry (time ending 1000) and index 3 the newest (5000), and
        // each next position must sit higher than the one before, which puts the newest on top;
        // MAX_VALUE lets the first row pass.
        int previousTop = Integer.MAX_VALUE;
        for (int i = 0; i < expected.length; i++) {
            // The other account's record, with time ending 2000, must not be among these four.
            assertEquals(uid, ((HistoryModel) fragment.list.get(i)).getUid());
            View row = fragment.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i][0], text(row, R.id.order_id));
            assertEquals(expected[i][1], text(row, R.id.historyNameTv));
            assertEquals(expected[i][2], text(row, R.id.statusTv));
            assertEquals("\u09F3 50", text(row, R.id.priceTv));
            assertTrue(text(row, R.id.date_tv).contains("Nov 2023"));
            assertTrue("newest on top", row.getTop() < previousTop);
            previousTop = row.getTop();
        }
    }

    @Test
    public void showsNoDataWithoutEntriesOfTheUser() {
        Fixtures.reset();
        String other = Fixtures.account("Other", "01800000000", 0);
        String uid = Fixtures.signedIn("Karim", "01700000000", 100);
        entry(other, "1700000002000", "Other", "01800000000", "TopUp", "", "pending");

        HistoryFragment fragment = openHistory();
        assertEquals(View.GONE, fragment.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, fragment.no_data.getVisibility());
        assertEquals(0, fragment.list.size());

        ((MainActivity) fragment.requireActivity()).bottomNavigation.setSelectedItemId(R.id.home);
        Fixtures.idle();
        entry(uid, "1700000003000", "GP", "01711111111", "TopUp", "", "pending"); // the left tab no longer listens
        assertEquals(0, fragment.list.size());
    }
}
