/*
 * Binds PaymentMethodModel items into rows that show a Glide-loaded logo, the method name, the
 * transaction type and a number. A tap on a row sends that row's model to the OnPaymentMethodClick
 * callback. No selection state is kept, so each click is passed straight through.
 */
package com.ixdarex.bdapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.models.PaymentMethodModel;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder> {

    public Context context;
    public ArrayList list;
    public OnPaymentMethodClick paymentMethodClick;

    public PaymentMethodAdapter(Context context, ArrayList list, OnPaymentMethodClick paymentMethodClick) {
        this.context = context;
        this.list = list;
        this.paymentMethodClick = paymentMethodClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.payment_method_item_lay,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The list is a raw ArrayList, so every element must be a PaymentMethodModel or this cast
        // throws.
        PaymentMethodModel model = (PaymentMethodModel)list.get(position);
        Glide.with(context).load(model.getLogo()).into(holder.itemLogo);
        holder.nameTv.setText(model.getMethodName());
        holder.transactionType.setText(model.getTransactionType());
        holder.numberTv.setText(model.getNumber());

        // A new listener is set on every bind, so a recycled row always reports the model it
        // currently shows, not one from an earlier binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentMethodClick.onPaymentClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView nameTv,transactionType,numberTv;
        public ImageView itemLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.nameTv);
            transactionType = itemView.findViewById(R.id.transactionTypeTv);
            numberTv = itemView.findViewById(R.id.numberTv);
            itemLogo = itemView.findViewById(R.id.itemLogo);
        }
    }

    /**
     * Called once for each row tap, with the model bound to that row at the time of the tap.
     */
    public interface OnPaymentMethodClick{
        void onPaymentClick(PaymentMethodModel model);
    }
}
