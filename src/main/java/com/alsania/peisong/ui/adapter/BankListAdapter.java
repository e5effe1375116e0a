/*
 * Shows bank cards in a RecyclerView, filling each row from a BankInfo.ListBean with the name,
 * type text and number, and hands the tapped card to an OnSelectListener. Every row comes from the
 * one mData list. Callers grow it with addData or replace it with refresh, and each call sends the
 * matching notify so the RecyclerView redraws only what changed, or everything on refresh. getItem
 * and getData read the same list.
 */
package com.alsania.peisong.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.peisong.Model.BankInfo;
import com.alsania.peisong.R;

import java.util.ArrayList;
import java.util.List;

public class BankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * Backing list for every row; getData hands out this same list, so changes made through it
     * skip the adapter's notify calls.
     */
    private List<BankInfo.ListBean> mData;
    private OnSelectListener listener;

    public BankListAdapter(Activity activity, RecyclerView recyclerView) {
        this.mInflater = LayoutInflater.from(activity);
        this.mActivity = activity;
        this.mData = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_bank_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder vh = (ViewHolder) holder;
        final BankInfo.ListBean info = mData.get(position);
        vh.tv_bank_name.setText(info.getBank_name());
        vh.tv_bank_type.setText(info.getType_text());
        vh.bank_no.setText(info.getBank_number());
        // Picks a background at random. Math.random() lies in [0,1), so Min + random * Range lies
        // in [1,4), and the int cast truncates it to 1, 2 or 3. For example, 0.5 gives 1 + 1.5 =
        // 2.5, which casts to 2, the orange card. The pick is redone every time a row is bound,
        // including rebinds after scrolling.
        int Min = 1, Max = 3;
        int Range = Max - Min + 1;
        int number = (int) (Min + Math.random() * Range);
        switch (number) {
            case 1:
                vh.itemView.setBackgroundResource(R.mipmap.bg_bank_red);
                break;
            case 2:
                vh.itemView.setBackgroundResource(R.mipmap.bg_bank_orange);
                break;
            case 3:
                vh.itemView.setBackgroundResource(R.mipmap.bg_bank_blue);
                break;
        }
        // The click passes the bean captured during this bind, not a lookup by the row's current
        // position.
        vh.itemView.setOnClickListener(view -> {
            listener.onSelected(info);
        });
    }

    @Override
    public int getItemCount() {
        // Yields mData.size(), with 0 for a null or empty list.
        return (mData == null || mData.size() == 0) ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_bank_name, tv_bank_type, bank_no;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_bank_name = itemView.findViewById(R.id.tv_bank_name);
            tv_bank_type = itemView.findViewById(R.id.tv_bank_type);
            bank_no = itemView.findViewById(R.id.bank_no);
        }
    }

    /**
     * Returns null instead of throwing when position is at or past the end of the list.
     */
    public BankInfo.ListBean getItem(int position) {
        if (mData != null && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    public List<BankInfo.ListBean> getData() {
        return mData;
    }

    public void addData(List<BankInfo.ListBean> datas) {
        if (datas != null && datas.size() != 0) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            // New rows are appended, so the inserted range starts at the old size: 5 existing rows
            // plus 3 new ones notify insertion of 3 items from position 5.
            int begin = mData.size();
            int len = datas.size();
            mData.addAll(datas);
            notifyItemRangeInserted(begin, len);
        }
    }

    public void refresh(List<BankInfo.ListBean> datas) {
        // A null or empty list leaves the rows already shown in place rather than clearing them.
        if (datas != null && datas.size() != 0) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            // Clearing and notifying before addData means the range insert that follows starts at
            // position 0 and covers the whole new list.
            mData.clear();
            notifyDataSetChanged();
            addData(datas);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelected(BankInfo.ListBean item);
    }

}
