/*
 * Lists the signed-in user's transaction history. init_view binds the views, setRecyclerView
 * builds the list and adapter, and initData then attaches a realtime listener to the history node
 * ordered by time. Every change reloads the whole node, keeps only entries whose uid matches the
 * current user, and switches between the list and an empty-state image. The query and listener are
 * kept in fields so onDestroyView can detach them.
 */
package com.ixdarex.bdapp.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.adapters.HistoryAdapter;
import com.ixdarex.bdapp.models.HistoryModel;
import com.ixdarex.bdapp.samples.Loading;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {
    public RecyclerView recyclerView;
    public ImageView no_data;
    public HistoryAdapter adapter;
    public ArrayList list;
    public Loading loading;
    public DatabaseReference databaseReference;
    public Query query;
    /**
     * Kept so that onDestroyView can remove this exact listener from the query.
     */
    public ValueEventListener historyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        init_view(view);
        return view;
    }

    /**
     * setRecyclerView must run before initData, because the listener fills list and notifies the
     * adapter that it creates.
     */
    public final void init_view(View view) {

        recyclerView = view.findViewById(R.id.historyRecycler);
        no_data = view.findViewById(R.id.noData);

        loading = new Loading(requireContext());
        // Not cancelable, so Back cannot dismiss the dialog before the first result or error
        // arrives.
        loading.setCancelable(false);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        setRecyclerView();
        initData();
    }

    private void initData() {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assert user != null;

        loading.show();
        loading.setLoadingText("Loading...");
        // Records come in ascending time order, so with the reversed layout the newest record
        // appears at the top.
        query = databaseReference.child("history").orderByChild("time");
        historyListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The node holds every user's records, so the list is rebuilt on each change and
                // filtered by uid on the client.
                list.clear();
                if (snapshot.exists()) {
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        HistoryModel model = ds.getValue(HistoryModel.class);
                        // Records without a uid are skipped rather than compared.
                        if (model != null && model.getUid() != null) {
                            if (model.getUid().equals(user.getUid())) {
                                list.add(model);
                            }
                        }
                    }
                    // For example, three records that all belong to other users leave the list
                    // empty, so the empty-state image is shown.
                    if (list.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    } else {
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                }
                loading.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                loading.dismiss();
                Log.e("TAG", "DatabaseError: " + error.getDetails());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops updates once the view is gone, so the callback no longer touches destroyed views.
        query.removeEventListener(historyListener);
    }

    private void setRecyclerView() {
        list = new ArrayList<>();
        adapter = new HistoryAdapter(getActivity(), list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        // Reverse layout draws the last item first, at the top; stack-from-end keeps a short list
        // anchored at the top as well.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(13);
        recyclerView.setAdapter(adapter);

    }
}
