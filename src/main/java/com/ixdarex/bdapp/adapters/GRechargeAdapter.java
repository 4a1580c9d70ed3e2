/*
 * Binds GRecharge entries to recharge_items rows with a Glide-loaded logo and a name, and keeps
 * one row selected. selectedItem starts at -1. A tap records the holder's position, rebinds all
 * rows through notifyDataSetChanged so that only that position gets select_bg_2, and forwards the
 * entry plus its row layout to OnRechargeItemClick.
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
import com.ixdarex.bdapp.models.GRecharge;

import java.util.ArrayList;

public class GRechargeAdapter extends RecyclerView.Adapter<GRechargeAdapter.ViewHolder> {

    public int selectedItem = -1;
    public Context context;
    public ArrayList list;
    public OnRechargeItemClick onRechargeItemClick;

    public GRechargeAdapter(Context context, ArrayList list, OnRechargeItemClick onRechargeItemClick) {
        this.context = context;
        this.list = list;
        this.onRechargeItemClick = onRechargeItemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recharge_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GRecharge modal = (GRecharge) list.get(position);

        Glide.with(context).load(modal.getLogo()).into(holder.mLogo);
        holder.mName.setText(modal.getName());

        // Resetting non-selected rows to white matters because recycled holders can carry the
        // highlight from an earlier position.
        if (position == selectedItem) {
            holder.mBankLay.setBackgroundResource(R.drawable.select_bg_2);
        } else {
            holder.mBankLay.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: selectedItem is set before notifyDataSetChanged so the rebind
                // sees the new choice, and the callback runs after the redraw has been requested.
                selectedItem = holder.getAdapterPosition();
                notifyDataSetChanged();
                onRechargeItemClick.OnItemClick(modal, holder.mBankLay);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * This is an inner class, unlike the static holders in the other adapters, so each instance
     * keeps a reference to its enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mLogo;
        public TextView mName;
        public RelativeLayout mBankLay;

        public ViewHolder(View itemView) {
            super(itemView);

            this.mLogo = itemView.findViewById(R.id.mLogo);
            this.mName = itemView.findViewById(R.id.mName);
            this.mBankLay = itemView.findViewById(R.id.mBankLay);

        }
    }

    public interface OnRechargeItemClick {

        /**
         * Receives the tapped entry and its mBankLay container.
         */
        void OnItemClick(GRecharge modal, RelativeLayout layout);

    }

}
