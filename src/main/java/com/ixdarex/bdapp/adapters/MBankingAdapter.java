/*
 * Shows MBankingModal entries in a RecyclerView, each row with a Glide-loaded logo and a name, and
 * highlights one row at a time. The selected position is shared between binding and the click
 * listener. A click stores the row's position, rebinds every row so only that row gets the
 * highlight background, and then passes the item to the OnBankItemClick callback.
 */
package com.ixdarex.bdapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.models.MBankingModal;

import java.util.ArrayList;

public class MBankingAdapter extends RecyclerView.Adapter<MBankingAdapter.ViewHolder> {

    public Context context;
    public ArrayList list;
    /**
     * Adapter position of the highlighted row. -1 means no row is highlighted, because no adapter
     * position is negative.
     */
    public int selectedItem=-1;
    public OnBankItemClick onBankItemClick;


    public MBankingAdapter(Context context, ArrayList list, OnBankItemClick onBankItemClick) {
        this.context = context;
        this.list = list;
        this.onBankItemClick = onBankItemClick;
    }

    public interface OnBankItemClick{
        void OnItemClick(MBankingModal modal,RelativeLayout bankLay);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(context).inflate(R.layout.m_banking_items,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The list is a raw ArrayList, so each element is cast here and must be an MBankingModal.
        MBankingModal modal = (MBankingModal)list.get(position);

        Glide.with(context).load(modal.getmLogo()).into(holder.mLogo);
        holder.mName.setText(modal.getmName());

        // Both branches are needed because rows are recycled: without the reset to white, a reused
        // view would keep an old highlight.
        if (position==selectedItem){
            holder.mBankLay.setBackgroundResource(R.drawable.select_bg_2);
        }
        else {
            holder.mBankLay.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not taken from the bind argument,
                // so it stays correct if items moved after binding. notifyDataSetChanged rebinds
                // every row, which clears the previous highlight.
                selectedItem = holder.getAdapterPosition();
                notifyDataSetChanged();
                onBankItemClick.OnItemClick(modal,holder.mBankLay);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView mLogo;
        public TextView mName;
        public RelativeLayout mBankLay;

        public ViewHolder(View itemView) {
            super(itemView);

            mLogo = itemView.findViewById(R.id.mLogo);
            mName = itemView.findViewById(R.id.mName);
            mBankLay = itemView.findViewById(R.id.mBankLay);

        }
    }
}
