/*
 * Binds a list of BankMethod records to RecyclerView rows inflated from bank_item_lay, showing
 * labelled account fields and a logo loaded through Glide. The constructor stores the context,
 * list and callback that the bind step uses. Each row tap reports the bound record's name,
 * timestamp and logo to the OnClickListeners implementation supplied by the host.
 */
package com.ixdarex.bdapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.models.BankMethod;
import com.ixdarex.bdapp.samples.Loading;

import java.util.ArrayList;

public class BankMethodAdapter extends RecyclerView.Adapter<BankMethodAdapter.ViewHolder> {

    public Context context;
    /**
     * Raw list: every element must be a BankMethod, since onBindViewHolder casts each one and
     * would throw ClassCastException otherwise.
     */
    public ArrayList list;
    public Loading loading;
    public OnClickListeners onClickListeners;

    public BankMethodAdapter(Context context, ArrayList list, Loading loading, OnClickListeners onClickListeners) {
        this.context = context;
        this.list = list;
        this.loading = loading;
        this.onClickListeners = onClickListeners;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bank_item_lay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        BankMethod model = (BankMethod) list.get(position);

        holder.bankNameTv.setText(model.getName());
        // Each field gets its label prefix, so a holder value of X shows as "Account Holder Name:
        // X"; a null getter result would appear as the text null through string concatenation.
        holder.holderName.setText("Account Holder Name: " + model.getAccountHolder());
        holder.accountNo.setText("Account No: " + model.getAccountNo());
        holder.ibnNo.setText("IBN No: " + model.getIbnNo());
        holder.branchName.setText("Branch: " + model.getBranch());
        holder.countryName.setText( "Country: " + model.getCountry());

        // Glide loads the logo asynchronously into the ImageView, replacing any image left over
        // from a recycled row.
        Glide.with(context).load(model.getBankLogo()).into(holder.bankLogo);

        // The listener is set again on every bind, so a recycled row reports the record it now
        // shows rather than the one it held before.
        holder.itemView.setOnClickListener(v ->
                onClickListeners.onBankClick(
                        model.getName(),
                        model.getTimestamp(),
                        model.getBankLogo()
                )
        );

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView branchName, holderName, accountNo, ibnNo, countryName, bankNameTv;
        public final ImageView bankLogo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            branchName = itemView.findViewById(R.id.branchTv);
            holderName = itemView.findViewById(R.id.holderNameTv);
            accountNo = itemView.findViewById(R.id.accountTv);
            ibnNo = itemView.findViewById(R.id.ibnTv);
            countryName = itemView.findViewById(R.id.countryTv);
            bankLogo = itemView.findViewById(R.id.bankLogo);
            bankNameTv = itemView.findViewById(R.id.nameTv);

        }

    }

    /**
     * The host implements this to learn which bank row was tapped; it receives three string
     * fields, not the whole record.
     */
    public interface OnClickListeners {

        void onBankClick(String bankName, String bankTimeStamp, String bankLogo);

    }
}
