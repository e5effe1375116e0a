/*
 * Renders delivery orders as cards in a RecyclerView and routes every tap to one
 * OnItemClickListener as (clicked view, position). Taps can land on the card, its action button,
 * the buyer phone icon or either location icon, so the listener tells the actions apart by the
 * view it receives. Each card shows the store, pickup and drop-off addresses, buyer, times,
 * amounts and distance, with the action button labelled from the order status. Orders live in one
 * mData list that addData appends to and refresh replaces, each with the matching notify call.
 * setOnReloadClickListener stores its listener and redraws all rows.
 */
package com.alsania.peisong.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.peisong.Model.Order;
import com.alsania.peisong.R;
import com.alsania.peisong.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives every click from a card, together with the view that was tapped and the position
     * bound at that time.
     */
    private OnItemClickListener mOnItemClickListener;
    private View.OnClickListener mOnReloadClickListener;
    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<Order> mData;

    public void setOnItemClickListener(
            OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Storing the reload listener also triggers a full redraw through notifyDataSetChanged.
     */
    public void setOnReloadClickListener(
            View.OnClickListener onReloadClickListener) {
        this.mOnReloadClickListener = onReloadClickListener;
        notifyDataSetChanged();
    }

    public OrderAdapter(Activity activity, RecyclerView recyclerView) {
        this.mInflater = LayoutInflater.from(activity);
        this.mActivity = activity;
        this.mData = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_order, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder vh = (ViewHolder) holder;
        // The card-level click is attached only when a listener is already set at bind time. A
        // listener set later takes effect on cards only after they are rebound.
        if (mOnItemClickListener != null) { // item 外层点击
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(vh.itemView,position);
                }
            });
        }

        // Margins use the values Utils.getDimensFromDip returns for 15 and 10. Position 0 gets
        // vertical margin above and below, the last row gets none above, and all others get both.
        // With three orders, rows 0 and 1 get (10,10) and row 2 gets (0,10). A single order takes
        // the first branch.
        int horizontal = Utils.getDimensFromDip(mActivity, 15);
        int vertical = Utils.getDimensFromDip(mActivity, 10);
        if (position == 0) {
            Utils.setMargins(vh.itemView, horizontal, vertical, horizontal, vertical);
        } else if (position == mData.size() - 1) {
            Utils.setMargins(vh.itemView, horizontal, 0, horizontal, vertical);
        } else {
            Utils.setMargins(vh.itemView, horizontal, vertical, horizontal, vertical);
        }
        Order orderBean = mData.get(position);
        // Status "1" to "4" label the button 抢单, 取餐, 配送 and 送达 (grab, pick up, deliver,
        // delivered). Any other status leaves whatever text the button already has, from the
        // layout or from an earlier bind of this recycled holder.
        if (orderBean.getStatus().equals("1")){ //抢单
            vh.order_go.setText("抢单");
        } else if (orderBean.getStatus().equals("2")){ //取餐
            vh.order_go.setText("取餐");
        } else if (orderBean.getStatus().equals("3")){ //配送
            vh.order_go.setText("配送");
        } else if (orderBean.getStatus().equals("4")){ //送达
            vh.order_go.setText("送达");
        }
        vh.order_number.setText(orderBean.getReal_orderid());// 订单编号
        vh.tv_order_distance.setText(orderBean.getDistance() + "km");
        // The header field and the shop-name field both show the store name.
        vh.order_address.setText(orderBean.getStore_name());// 消息头
        vh.order_shop_name.setText(orderBean.getStore_name());// 商家
        vh.order_peisong_time.setText(orderBean.getAppoint_time());// 到时间
        vh.order_shop_address.setText(orderBean.getFrom_site());// 地址
        vh.order_buyer.setText(orderBean.getName() + " " + orderBean.getPhone());// 买家姓名电话
        vh.order_buyer_address.setText(orderBean.getAim_site());// 买家地址
        vh.order_time.setText(orderBean.getOrder_time());// 下单时间
        // An empty goods price is shown as "0"; any other value is printed as received.
        if (orderBean.getGoods_price().equals("")){
            vh.order_amount.setText("0");
        } else {
            vh.order_amount.setText(orderBean.getGoods_price());// 下单金额
        }
        vh.order_peisong_amount.setText(orderBean.getFreight_charge());// 配送金额

        // The button, the phone icon and both location icons each pass their own view, so one
        // onItemClick can branch on which was tapped. The position is fixed when the row is bound.
        vh.order_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(vh.order_go, position);
            }
        });

        vh.order_buyer_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(vh.order_buyer_mobile, position);
            }
        });

        vh.order_location1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(vh.order_location1, position);
            }
        });

        vh.order_location2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(vh.order_location2, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Same as mData.size(), with 0 for a null or empty list.
        return (mData == null || mData.size() == 0) ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView order_number,//订单编号
                tv_order_distance,
                order_address,
                order_peisong_time,
                order_shop_name,//商家
                order_shop_address,//商家地址
                order_buyer,
                order_buyer_address,//买家地址
                order_time,
                order_amount,//金额
                order_peisong_amount;//配送费
        public ImageView order_xitong,//系统
                order_location1,//图标
                order_buyer_mobile,//手机
                order_location2;//图标
        public Button order_go;

        public ViewHolder(View itemView) {
            super(itemView);
            order_number = itemView.findViewById(R.id.order_number);
            tv_order_distance = itemView.findViewById(R.id.tv_order_distance);
            order_address = itemView.findViewById(R.id.order_address);
            order_peisong_time = itemView.findViewById(R.id.order_peisong_time);
            order_xitong = itemView.findViewById(R.id.order_xitong);
            order_buyer_mobile = itemView.findViewById(R.id.order_buyer_mobile);
            order_shop_name = itemView.findViewById(R.id.order_shop_name);
            order_shop_address = itemView.findViewById(R.id.order_shop_address);
            order_amount = itemView.findViewById(R.id.order_amount);
            order_time = itemView.findViewById(R.id.order_time);
            order_peisong_amount = itemView.findViewById(R.id.order_peisong_amount);
            order_location1 = itemView.findViewById(R.id.order_location1);
            order_buyer = itemView.findViewById(R.id.order_buyer);
            order_buyer_address = itemView.findViewById(R.id.order_buyer_address);
            order_location2 = itemView.findViewById(R.id.order_location2);
            order_go = itemView.findViewById(R.id.order_go);
        }
    }

    public Order getItem(int position) {
        // Returns null for a position at or past the end of the list.
        if (mData != null && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    public List<Order> getData() {
        return mData;
    }

    public void addData(List<Order> datas) {
        if (datas != null && datas.size() != 0) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            // Appended orders are announced as a range starting at the old size, so cards already
            // shown stay bound.
            int begin = mData.size();
            int len = datas.size();
            mData.addAll(datas);
            notifyItemRangeInserted(begin, len);
        }
    }

    public void refresh(List<Order> datas) {
        // Null or empty input keeps the current orders on screen.
        if (datas != null && datas.size() != 0) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            // Clearing and notifying first means addData then inserts the whole new list from
            // position 0.
            mData.clear();
            notifyDataSetChanged();
            addData(datas);
        }
    }

    /**
     * Implementers must also provide onClick(View), inherited from View.OnClickListener, although
     * the adapter itself only calls onItemClick.
     */
    public interface OnItemClickListener extends View.OnClickListener {
        void onItemClick(View view, int position);
    }

}
