/*
 * Shows the entries that DB.fetchData loads for Constants.GP_OPERATOR_NAME in a RecyclerView, and
 * opens the detail dialog for a tapped entry. onCreateView reads isRegular from the arguments.
 * initView then finds the recycler and empty-state image and creates both dialogs.
 * set_recycler_view builds the adapter around an empty list and passes the list, views, adapter
 * and flag to fetchData.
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
public class GP extends Fragment {

    public ImageView no_data;
    public RecyclerView recyclerView;
    public DriveAdapter adapter;
    public Loading loading;
    public Drive driveDialog;
    public ArrayList list;
    public boolean isRegular;

    public GP() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_g_p, container, false);

        // Without arguments, or without the key, isRegular keeps its default of false.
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

        // Created once here so the click lambda can reuse the same dialog for every tap.
        driveDialog = new Drive(requireActivity());

        set_recycler_view();
    }

    private void set_recycler_view() {
        list = new ArrayList();
        adapter = new DriveAdapter(
                requireActivity(),
                list, (list, position) -> {
            // The lambda's list parameter, supplied by the adapter, shadows the field. balance is
            // read from the static DashboardFragment field each time a row is tapped.
            driveDialog.show();
            driveDialog.showDriveDetails(list, position, DashboardFragment.balance);
        }
        );
        LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        // Paired with stack-from-end, reverse layout puts the last element of list at the top.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemViewCacheSize(13);
        recyclerView.setAdapter(adapter);
        // Called last, after the adapter is attached. The list passed here is the same instance
        // the adapter renders.
        DB.fetchData(list, loading, recyclerView, no_data, adapter, Constants.GP_OPERATOR_NAME, isRegular);
    }
}
