/*
 * Every list loader funnels into load(). load runs one single-value read on a node or query,
 * converts each child to the given model class and keeps those that pass a filter. It then refills
 * the caller's list in place and refreshes the adapter and, when given, the empty-state views. The
 * caller owns the list and adapter and must bind the adapter to that same list, because load
 * mutates the list rather than returning a new one. order() stands apart: it builds one multi-path
 * update from the root.
 */
package com.ixdarex.bdapp.extra;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.ixdarex.bdapp.adapters.BankMethodAdapter;
import com.ixdarex.bdapp.adapters.BillPayAdapter;
import com.ixdarex.bdapp.adapters.DirectBankingAdapter;
import com.ixdarex.bdapp.adapters.DriveAdapter;
import com.ixdarex.bdapp.adapters.GRechargeAdapter;
import com.ixdarex.bdapp.adapters.MBankingAdapter;
import com.ixdarex.bdapp.adapters.PaymentMethodAdapter;
import com.ixdarex.bdapp.models.BankMethod;
import com.ixdarex.bdapp.models.BillPayModel;
import com.ixdarex.bdapp.models.DBankingModel;
import com.ixdarex.bdapp.models.DriveModel;
import com.ixdarex.bdapp.models.GRecharge;
import com.ixdarex.bdapp.models.MBankingModal;
import com.ixdarex.bdapp.models.PaymentMethodModel;
import com.ixdarex.bdapp.samples.Loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Loaders of the admin-kept lists, and the write of a paid request. Each loader reads its node once, when the
 * screen that shows it is made, so no listener outlives the screen.
 */
public class DB {

    /**
     * These four loaders pass null for both views, so their screens get no empty-state image. The
     * predicate model -> true keeps every child that converts.
     */
    public static void mobileBanking(Context context, ArrayList list, Loading loading, MBankingAdapter adapter) {
        load(context, ref("mobile_banking"), MBankingModal.class, list, loading, adapter, null, null, model -> true);
    }

    public static void billPay(Context context, ArrayList list, Loading loading, BillPayAdapter adapter) {
        load(context, ref("bill_pay"), BillPayModel.class, list, loading, adapter, null, null, model -> true);
    }

    public static void directBanking(Context context, ArrayList list, Loading loading, DirectBankingAdapter adapter) {
        load(context, ref("direct_banking"), DBankingModel.class, list, loading, adapter, null, null, model -> true);
    }

    public static void global(Context context, ArrayList list, Loading loading, GRechargeAdapter adapter) {
        load(context, ref("global_recharge"), GRecharge.class, list, loading, adapter, null, null, model -> true);
    }

    /**
     * Passing the RecyclerView and noData image lets load switch between the list and the
     * empty-state picture.
     */
    public static void paymentMethod(Context context, ArrayList list, Loading loading, RecyclerView recyclerView, ImageView noData, PaymentMethodAdapter adapter) {
        load(context, ref("payment_method"), PaymentMethodModel.class, list, loading, adapter, recyclerView, noData, model -> true);
    }

    public static void bankMethod(Context context, ArrayList list, Loading loading, RecyclerView recyclerView, ImageView noData, BankMethodAdapter adapter) {
        load(context, ref("bank_method"), BankMethod.class, list, loading, adapter, recyclerView, noData, model -> true);
    }

    /** The drive offers of one operator whose isRegular equals the given one. */
    public static void fetchData(ArrayList list, Loading loading, RecyclerView recyclerView, ImageView noData, DriveAdapter adapter, String operator, boolean isRegular) {
        // Operator matching happens on the server through orderByChild/equalTo, because a Realtime
        // Database query can order by only one child. isRegular is then checked on the client in
        // the predicate. For example, operator "GP" with isRegular false fetches every GP offer,
        // then keeps those whose isRegular is false.
        Query query = ref("drive_offers").orderByChild("operator").equalTo(operator);
        // The Context is taken from the loading object, because this method receives none.
        load(loading.getContext(), query, DriveModel.class, list, loading, adapter, recyclerView, noData,
                model -> ((DriveModel) model).isRegular == isRegular);
    }

    /**
     * Stores a request at node/timestamp and its entry at history/timestamp, and takes amount from the user's
     * stored balance, in one write: all of them or none.
     */
    public static Task<Void> order(String node, long timestamp, Map<String, Object> request, Map<String, Object> history,
                                   String uid, int amount) {
        // Keys are slash-separated paths from the root, so one updateChildren call covers all
        // three. For example, node "orders", timestamp 1000, uid "u1" and amount 50 write
        // orders/1000 and history/1000, and lower users/u1/balance by 50. The request and its
        // history entry share the timestamp key, so a second order with the same node and
        // timestamp overwrites both.
        Map<String, Object> order = new HashMap<>();
        order.put(node + "/" + timestamp, request);
        order.put("history/" + timestamp, history);
        // The server applies the increment to whatever balance is stored at write time. A change
        // made elsewhere between reading and writing is therefore not overwritten.
        order.put("users/" + uid + "/balance", ServerValue.increment(-amount));
        return FirebaseDatabase.getInstance().getReference().updateChildren(order);
    }

    /**
     * Returns the reference typed as Query, so a plain node and a filtered query can be passed to
     * load the same way.
     */
    private static Query ref(String node) {
        return FirebaseDatabase.getInstance().getReference(node);
    }

    /** recyclerView and noData may be null: then only the list and adapter are updated. */
    private static void load(Context context, Query query, Class<?> type, ArrayList list, Loading loading,
                             RecyclerView.Adapter<?> adapter, RecyclerView recyclerView, ImageView noData,
                             Predicate<Object> keep) {
        // The dialog is shown before the read starts and dismissed in both callbacks, so it never
        // stays up once the single event arrives.
        loading.show();
        loading.setLoadingText("Loading...");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Clearing first makes each load replace the contents rather than append. Callers
                // bind their adapter to this same list object.
                list.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    // A child that converts to null is skipped before the predicate, so keep never
                    // receives null.
                    Object model = ds.getValue(type);
                    if (model != null && keep.test(model))
                        list.add(model);
                }
                adapter.notifyDataSetChanged();
                // Only recyclerView is tested before both views are touched, so callers pass both
                // views or neither.
                if (recyclerView != null) {
                    recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                    noData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                }
                loading.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read leaves the list and adapter as they were and only shows a
                // toast. Prefixing "" turns a null message into the text "null" instead of passing
                // null.
                loading.dismiss();
                Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
