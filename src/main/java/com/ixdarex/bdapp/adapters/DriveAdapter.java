/*
 * Lists DriveModel offers in rows built from drive_offer_item_lay and computes a derived price for
 * each row from two numeric string fields. Each tap passes the whole list and the row's bind
 * position to OnDriveClick, so the receiver looks up the offer itself.
 */
package com.ixdarex.bdapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.models.DriveModel;

import java.util.ArrayList;

public class DriveAdapter extends RecyclerView.Adapter<DriveAdapter.ViewHolder> {

    public Activity activity;
    public ArrayList list;
    public OnDriveClick onDriveClick;

    public DriveAdapter(Activity activity, ArrayList list, OnDriveClick onDriveClick) {
        this.activity = activity;
        this.list = list;
        this.onDriveClick = onDriveClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.drive_offer_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        DriveModel model = (DriveModel) list.get(position);

        int price = Integer.parseInt(model.getRegularPrice()) - Integer.parseInt(model.getDiscount());

        holder.min_mb_tv.setText(model.getOfferName());
        holder.discount_tv.setText("Discount \u09F3" + price);

        // The duration is shown as given with " Days" appended, so 7 becomes "7 Days".
        holder.duration_tv.setText(model.getDuration() + " Days");

        holder.regular_tv.setText("Regular \u09F3" + model.getRegularPrice());
        holder.price_tv.setText("\u09F3" + model.getDiscount());

        // position is captured when the row is bound, not read from the holder at tap time.
        holder.itemView.setOnClickListener(v -> onDriveClick.OnDriveDetails(list, position));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView min_mb_tv, duration_tv, discount_tv, regular_tv, price_tv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            min_mb_tv = itemView.findViewById(R.id.min_mb_tv);
            duration_tv = itemView.findViewById(R.id.duration_tv);
            discount_tv = itemView.findViewById(R.id.discount_tv);
            regular_tv = itemView.findViewById(R.id.regular_tv);
            price_tv = itemView.findViewById(R.id.price_tv);

        }
    }

    public interface OnDriveClick {

        void OnDriveDetails(ArrayList list, int position);

    }

}
