/*
 * Fills a RecyclerView with wallet money records, one MoneyList.ListBean per row showing order
 * number, note, review status, creation time and amount. The records sit in one mData list.
 * addData appends to it and notifies the inserted range, refresh clears and rebuilds it, and
 * getItem and getData read from it. Rows carry no click handling.
 */
package com.alsania.peisong.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.peisong.Model.MoneyList;
import com.alsania.peisong.R;
import com.alsania.peisong.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyWalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<MoneyList.ListBean> mData;

    public MyWalletAdapter(Activity activity, RecyclerView recyclerView) {
        this.mInflater = LayoutInflater.from(activity);
        this.mActivity = activity;
        this.mData = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_money, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only returns this class's ViewHolder.
        final ViewHolder vh = (ViewHolder) holder;
        // The "订单号：" label is printed even when the order id is null, just with nothing after it.
        // The amount always gets a leading "+", and the time goes through Utils.stampToDate.
        MoneyList.ListBean orderBean = mData.get(position);
        // 订单号
        vh.tv_order.setText(orderBean.getReal_orderid() != null ? "订单号："+orderBean.getReal_orderid() : "订单号：");
        // 行为
        vh.tv_note.setText(orderBean.getNote());
        // 审核状态
        if (orderBean.getIs_valid().equals("0")){
            // is_valid "0" is shown as under review in orange, and "1" as approved in blue.
            vh.tv_status.setTextColor(Color.parseColor("#FEA317"));
            vh.tv_status.setText("审核中");
        } else if (orderBean.getIs_valid().equals("1")){
            vh.tv_status.setTextColor(Color.parseColor("#3590F6"));
            vh.tv_status.setText("审核成功");
        } else {
            // Any other is_valid value, not only a specific failure code, is shown as failed in
            // red. Colour and text are set in every branch, so a recycled row never keeps the
            // previous record's status.
            vh.tv_status.setTextColor(Color.parseColor("#FD2414"));
            vh.tv_status.setText("审核失败");
        }
        // 创建时间
        vh.tv_createTime.setText(Utils.stampToDate(orderBean.getCreate_time()));
        // 金钱
        vh.tv_money.setText("+"+orderBean.getMoney());
    }

    @Override
    public int getItemCount() {
        // Same as mData.size(), with 0 for a null or empty list.
        return (mData == null || mData.size() == 0) ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_order, tv_status, tv_note, tv_createTime, tv_money;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_order = itemView.findViewById(R.id.tv_order);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_note = itemView.findViewById(R.id.tv_note);
            tv_createTime = itemView.findViewById(R.id.tv_createTime);
            tv_money = itemView.findViewById(R.id.tv_money);
        }
    }

    public MoneyList.ListBean getItem(int position) {
        // Returns null for a position at or past the end of the list.
        if (mData != null && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    public List<MoneyList.ListBean> getData() {
        return mData;
    }

    public void addData(List<MoneyList.ListBean> datas) {
        if (datas != null && datas.size() != 0) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            // With 10 rows loaded and a page of 10 more, this notifies insertion of 10 items from
            // position 10 and leaves the existing rows bound.
            int begin = mData.size();
            int len = datas.size();
            mData.addAll(datas);
            notifyItemRangeInserted(begin, len);
        }
    }

    public void refresh(List<MoneyList.ListBean> datas) {
        // Null or empty input keeps the current records on screen.
        if (datas != null && datas.size() != 0) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            // After the clear and full notify, addData inserts the new records from position 0.
            mData.clear();
            notifyDataSetChanged();
            addData(datas);
        }
    }

}
