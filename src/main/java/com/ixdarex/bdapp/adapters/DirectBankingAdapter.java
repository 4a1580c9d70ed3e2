/*
 * Renders DBankingModel items as selectable logo-and-name rows on the shared d_banking_item layout
 * and reports taps to OnDirectBankingClick. selectedItem starts at -1, meaning nothing is
 * highlighted. A tap stores the row's position and calls notifyDataSetChanged, so every visible
 * row is rebound with either the select_bg_2 highlight or a white background. It then passes the
 * model together with that row's layout to the callback.
 */
package com.ixdarex.bdapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.models.DBankingModel;

import java.util.ArrayList;

public class DirectBankingAdapter extends RecyclerView.Adapter<DirectBankingAdapter.ViewHolder> {

    /**
     * Index of the highlighted row, or -1 when no row has been tapped yet.
     */
    public int selectedItem = -1;
    public Context context;
    public ArrayList list;
    public OnDirectBankingClick onDirectBankingClick;

    public DirectBankingAdapter(Context context, ArrayList list, OnDirectBankingClick onDirectBankingClick) {
        this.context = context;
        this.list = list;
        this.onDirectBankingClick = onDirectBankingClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.d_banking_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DBankingModel model = (DBankingModel) list.get(position);

        Glide.with(context).load(model.getdLogo()).into(holder.dLogo);
        holder.dName.setText(model.getdName());

        // A holder may arrive still showing another row's highlight, so the white branch resets it
        // whenever position differs from selectedItem.
        if (position == selectedItem) {
            holder.dBankLay.setBackgroundResource(R.drawable.select_bg_2);
        } else {
            holder.dBankLay.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the holder's place at tap time. The whole data set is
                // then redrawn because the adapter keeps no record of the previous selection that
                // would let it refresh only two rows.
                selectedItem = holder.getAdapterPosition();
                notifyDataSetChanged();
                onDirectBankingClick.onItemBanking(model, holder.dBankLay);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView dLogo;
        public TextView dName;
        public RelativeLayout dBankLay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            dLogo = itemView.findViewById(R.id.dLogo);
            dName = itemView.findViewById(R.id.dName);
            dBankLay = itemView.findViewById(R.id.dBankLay);
        }
    }

    public interface OnDirectBankingClick {

        /**
         * The layout argument is the tapped row's container, so the host can act on that view
         * directly after the selection redraw has been requested.
         */
        void onItemBanking(DBankingModel model, RelativeLayout layout);

    }

}
