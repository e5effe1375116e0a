/*
 * Lists bank cards for picking a cash-out account, one text row per BankInfo.ListBean showing the
 * bank name with the last four characters of the card number, and passes the tapped card to an
 * OnSelectListener. All rows come from a single mData list. addData appends to it and refresh
 * replaces it, each followed by the matching RecyclerView notify call.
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

public class CashOutBankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<BankInfo.ListBean> mData;
    private OnSelectListener listener;

    public CashOutBankAdapter(Activity activity) {
        this.mInflater = LayoutInflater.from(activity);
        this.mActivity = activity;
        this.mData = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_cash_out_bank_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder vh = (ViewHolder) holder;
        final BankInfo.ListBean info = mData.get(position);
        // The substring keeps the last four characters of the number, so name "Bank" with number
        // "6222001234" is shown as "Bank(1234)".
        vh.tv_bank_name.setText(info.getBank_name()+"("+info.getBank_number().substring(info.getBank_number().length() - 4)+")");
        // The listener receives the bean captured during this bind.
        vh.itemView.setOnClickListener(view -> {
            listener.onSelected(info);
        });
    }

    @Override
    public int getItemCount() {
        return (mData == null || mData.size() == 0) ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_bank_name;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_bank_name = itemView.findViewById(R.id.tv_bank_name);
        }
    }

    public BankInfo.ListBean getItem(int position) {
        // Positions at or beyond the end give null rather than an exception.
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
            // Appends after the current last row, so the notified range begins at the old size and
            // spans the length of the incoming list.
            int begin = mData.size();
            int len = datas.size();
            mData.addAll(datas);
            notifyItemRangeInserted(begin, len);
        }
    }

    public void refresh(List<BankInfo.ListBean> datas) {
        // Null or empty input is ignored, keeping the rows already shown.
        if (datas != null && datas.size() != 0) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            // The full-set change is signalled before re-adding, so addData then reports the new
            // rows as inserted from position 0.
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
