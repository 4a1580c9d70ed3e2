/*
 * Sets everything up in onCreateView: it finds the views, creates a non-cancellable loading dialog
 * and a PaymentMethod dialog, and binds a PaymentMethodAdapter to an empty list. DB.paymentMethod
 * then fills that list from the payment_method node. A tapped row passes the full
 * PaymentMethodModel, as loaded, to the request dialog. BankingBFragment instead builds one from a
 * name.
 */
package com.ixdarex.bdapp.fragments.method;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.adapters.PaymentMethodAdapter;
import com.ixdarex.bdapp.extra.DB;
import com.ixdarex.bdapp.samples.Loading;
import com.ixdarex.bdapp.samples.PaymentMethod;

import java.util.ArrayList;

/**
 * The mobile-banking numbers to send money to; a tap opens the add-money request for that method.
 */
public class MobileBankingFragment extends Fragment {

    public RecyclerView recyclerView;
    public ImageView no_data;
    public PaymentMethodAdapter adapter;
    public ArrayList list;
    public Loading loading;
    public PaymentMethod paymentMethod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mobile_banking, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        recyclerView = v.findViewById(R.id.methodRecycler);
        no_data = v.findViewById(R.id.noData);
        loading = new Loading(requireActivity());
        // The dialog stays up until load's callback dismisses it, so the user cannot back out of
        // it mid-read.
        loading.setCancelable(false);

        paymentMethod = new PaymentMethod(requireActivity());

        setRecyclerView();
    }

    private void setRecyclerView() {
        // Shared by reference with the adapter and DB.paymentMethod, which clears and refills it.
        list = new ArrayList();
        adapter = new PaymentMethodAdapter(requireActivity(), list, model -> {
            paymentMethod.show();
            paymentMethod.addMoneyRequest(model);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        DB.paymentMethod(requireContext(), list, loading, recyclerView, no_data, adapter);
    }
}
