/*
 * Renders HistoryModel transactions in history_item rows. The transaction type decides what the
 * heading line and the optional detail line show, and the status decides the status text and its
 * color. Amount, status and time are filled for every row, with the time handed to Helper.dateTime
 * together with dateTv. The adapter only displays data and sets no tap handling.
 */
package com.ixdarex.bdapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.Helper;
import com.ixdarex.bdapp.models.HistoryModel;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    public Activity activity;
    public ArrayList list;

    public HistoryAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.history_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        HistoryModel model = (HistoryModel) list.get(position);

        // type may be null, and in that case the heading falls back to the name alone.
        String type = model.getType();

        if (type != null) {
            // Types are compared ignoring case but shown as stored. Example: name X, number 123
            // and type "topup" show "X | 123 | topup", while an unlisted type such as "Refund"
            // shows "X | Refund".
            if (type.equalsIgnoreCase("Received Money") ||
                    type.equalsIgnoreCase("Send Money")) {
                holder.idTv.setText(model.getName());
            } else if (type.equalsIgnoreCase("TopUp") ||
                    type.equalsIgnoreCase("Drive Offer") ||
                    type.equalsIgnoreCase("MobileBanking") ||
                    type.equalsIgnoreCase("Direct Banking") ||
                    type.equalsIgnoreCase("Bill Pay") ||
                    type.equalsIgnoreCase("Bank Method")) {
                holder.idTv.setText(model.getName() + " | " + model.getNumber() + " | " + model.getType());
            } else {
                holder.idTv.setText(model.getName() + " | " + model.getType());
            }
        } else {
            holder.idTv.setText(model.getName());
        }

        // A non-empty trxID is shown with a label that depends on type: "Note: " for send and
        // receive, "A/C: " for Bank Method and "TrxID: " otherwise. An empty value hides the line
        // with GONE so it takes no space.
        if (!model.getTrxID().isEmpty()) {
            // Reaching the labelled branch with a null type throws AssertionError, so any record
            // that has a trxID value must also have a type.
            if (type == null) {
                throw new AssertionError();
            }
            if (type.equalsIgnoreCase("Received Money") ||
                    type.equalsIgnoreCase("Send Money")) {
                holder.historyNameTv.setVisibility(View.VISIBLE);
                holder.historyNameTv.setText("Note: " + model.getTrxID());
            } else if (type.equalsIgnoreCase("Bank Method")) {
                holder.historyNameTv.setVisibility(View.VISIBLE);
                holder.historyNameTv.setText("A/C: " + model.getTrxID());
            } else {
                holder.historyNameTv.setVisibility(View.VISIBLE);
                holder.historyNameTv.setText("TrxID: " + model.getTrxID());
            }
        } else {
            holder.historyNameTv.setVisibility(View.GONE);
        }
        holder.priceTv.setText("\u09F3 " + model.getAmount());
        holder.statusTv.setText(model.getStatus());
        // recycled rows may still have the status hidden from a "Received Money" item
        holder.statusTv.setVisibility(View.VISIBLE);


        Helper.dateTime(holder.dateTv, model.getTime());

        // Received Money rows hide the status. Pending, success and cancelled rows get pink, green
        // and red text, and cancelled is also shown as "refunded" while the model's status stays
        // unchanged.
        if (model.getType().equalsIgnoreCase("Received Money")) {
            holder.statusTv.setVisibility(View.GONE);
        } else if (model.getStatus().equalsIgnoreCase("pending")) {
            holder.statusTv.setTextColor(ContextCompat.getColor(activity, R.color.pink));
        } else if (model.getStatus().equalsIgnoreCase("success")) {
            holder.statusTv.setTextColor(ContextCompat.getColor(activity, R.color.green));
        } else if (model.getStatus().equalsIgnoreCase("cancelled")) {
            holder.statusTv.setText("refunded");
            holder.statusTv.setTextColor(ContextCompat.getColor(activity, R.color.red));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView idTv, priceTv, statusTv, dateTv, historyNameTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            historyNameTv = itemView.findViewById(R.id.historyNameTv);
            idTv = itemView.findViewById(R.id.order_id);
            statusTv = itemView.findViewById(R.id.statusTv);
            priceTv = itemView.findViewById(R.id.priceTv);
            dateTv = itemView.findViewById(R.id.date_tv);

        }
    }
}
