/*
 * Lists the entries that DB.fetchData loads for the operator named by
 * Constants.AIRTEL_OPERATOR_NAME, and opens a detail dialog for a tapped entry. onCreateView reads
 * the optional isRegular flag. initView then finds the views and creates the loading and detail
 * dialogs, and only after that does set_recycler_view build the adapter and hand everything to
 * fetchData.
 */
package com.ixdarex.bdapp.fragments.drive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.adapters.DriveAdapter;
import com.ixdarex.bdapp.extra.Constants;
import com.ixdarex.bdapp.extra.DB;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.samples.Drive;
import com.ixdarex.bdapp.samples.Loading;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class Airtel extends Fragment {
    public boolean isRegular;
    public RecyclerView recyclerView;
    public ImageView no_data;

    public ArrayList list;
    public DriveAdapter adapter;
    public Drive driveDialog;

    public Loading loading;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_airtel, container, false);

        // isRegular stays false when no arguments were set or the key is absent. It is read before
        // initView because fetchData receives it.
        if (getArguments() != null)
            isRegular = getArguments().getBoolean("isRegular", false);

        initView(v);
        return v;
    }


    private void initView(View v) {
        recyclerView = v.findViewById(R.id.operator_recycler);
        no_data = v.findViewById(R.id.no_data);
        loading = new Loading(requireActivity());
        loading.setCancelable(false);

        driveDialog = new Drive(requireActivity());

        set_recycler_view();
    }

    /**
     * This method is public, so other code can run it again. Each call replaces list and adapter
     * with new instances and starts another fetch.
     */
    public final void set_recycler_view() {
        list = new ArrayList();
        adapter = new DriveAdapter(
                requireActivity(),
                list, (list, position) -> {
            // The lambda's list is the one the adapter passes back, shadowing the field.
            // DashboardFragment.balance is read at tap time, so the dialog gets the value current
            // at that moment.
            driveDialog.show();
            driveDialog.showDriveDetails(list, position, DashboardFragment.balance);
        }
        );
        LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        // Reverse layout together with stack-from-end draws the last element of list at the top.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemViewCacheSize(13);
        recyclerView.setAdapter(adapter);

        // The adapter and fetchData get the same list instance, so rows fetchData adds to it are
        // the ones the adapter shows.
        DB.fetchData(list, loading, recyclerView, no_data, adapter, Constants.AIRTEL_OPERATOR_NAME, isRegular);
    }


}
