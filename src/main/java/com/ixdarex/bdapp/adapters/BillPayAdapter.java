/*
 * Shows BillPayModel items as single-selection rows, each a logo and a name on the d_banking_item
 * layout. selectedItem holds the chosen row's position and starts at -1, so no row is highlighted
 * at first. A tap updates it, redraws every row through notifyDataSetChanged so that only that row
 * keeps the highlight, and then hands the tapped model to OnBillPayClick.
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
import com.ixdarex.bdapp.models.BillPayModel;

import java.util.ArrayList;

public class BillPayAdapter extends RecyclerView.Adapter<BillPayAdapter.ViewHolder> {

    /**
     * -1 is never a valid adapter position, so it means no row is selected.
     */
    public int selectedItem = -1;
    public Context context;
    public ArrayList list;
    public OnBillPayClick onBillPayClick;

    public BillPayAdapter(Context context, ArrayList list, OnBillPayClick onBillPayClick) {
        this.context = context;
        this.list = list;
        this.onBillPayClick = onBillPayClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.d_banking_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BillPayModel model = (BillPayModel) list.get(position);

        Glide.with(context).load(model.getbLogo()).into(holder.dLogo);
        holder.dName.setText(model.getbName());

        // Both branches must set the background because holders are reused: without the else, a
        // recycled view that once showed the highlight would keep it.
        if (position == selectedItem) {
            holder.dBankLay.setBackgroundResource(R.drawable.select_bg_2);
        } else {
            holder.dBankLay.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at tap time rather than the position
                // captured at bind. Example: selecting row 2 and then row 4 sets selectedItem to
                // 4, and the full rebind turns row 2 white again.
                selectedItem = holder.getAdapterPosition();
                notifyDataSetChanged();
                onBillPayClick.onItemBillPay(model);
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

    public interface OnBillPayClick {

        void onItemBillPay(BillPayModel model);

    }

}
