/*
 * Feeds a RecyclerView with finished-order rows from mData, plus one extra footer row at index
 * mData.size() while hasFooterView is on and mData is not empty. The host pushes pages through
 * refresh and addData, and reports paging progress through the setState methods, which store a
 * code in mCurrFooterState. That code reaches the footer in two ways: updateFooterView repaints
 * the footer holder if it is attached to listview, and onBindViewHolder applies it whenever the
 * footer row is bound later. Taps on a row and on its phone, location and complete controls all go
 * to the one OnItemClickListener, along with the row position.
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

import com.alsania.peisong.Model.YiWanCheng;
import com.alsania.peisong.R;
import com.alsania.peisong.ui.adapter.viewholder.FooterViewHolder;
import com.alsania.peisong.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class YiWanChengAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements WithFooterRecyclerAdapter {
    /**
     * These are the two values that getItemViewType returns and that onCreateViewHolder switches
     * on.
     */
    private final int ViewTypeItem = 1;
    private final int ViewTypeFooterView = 2;
    private boolean hasFooterView = true;

    //FooterView
    private final int FooterStateNothing = 1; // 默认什么都不显示
    private final int FooterStateLoading = 100; // 加载中...
    private final int FooterStateNomore = 200; // 没有更多了
    private final int FooterStateError = 400; // 加载出错

    /**
     * The footer state is read by both updateFooterView and onBindViewHolder, and both render
     * FooterStateNothing the same as loading.
     */
    private int mCurrFooterState = FooterStateNothing;  // 默认什么都不显示
    private String errMsg; // 错误信息
    private LayoutInflater mInflater;
    private Activity mActivity;
    private List<YiWanCheng.ListBean> mData;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Handed to the footer's reload button each time the footer row is bound.
     */
    private View.OnClickListener mOnReloadClickListener;
    // FooterView 刷新相关, 用当前屏幕显示在Adapter中的pos, 获取FooterView并更新
    private RecyclerView listview;

    /**
     * listview should be the RecyclerView this adapter is set on, since updateFooterView searches
     * its attached children for the footer holder.
     */
    public YiWanChengAdapter(Activity activity, RecyclerView listview) {
        mInflater = LayoutInflater.from(activity);
        mActivity = activity;
        this.listview = listview;
        mData = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public void setOnReloadClickListener(View.OnClickListener reloadListener) {
        mOnReloadClickListener = reloadListener;
        // Rebinds every row, so a footer already on screen picks up the new listener in
        // onBindViewHolder.
        notifyDataSetChanged();
    }

    @Override
    public void setStateNothing() {
        // Dropping hasFooterView removes the extra row from getItemCount and getItemViewType,
        // and the list is told when a shown footer row goes.
        boolean hadFooterRow = hasFooterView && mData.size() > 0;
        hasFooterView = false;
        mCurrFooterState = FooterStateNothing;
        if (hadFooterRow) {
            // The footer sits right after the last order; with 10 orders, row 10 is removed.
            notifyItemRemoved(mData.size());
        }
        updateFooterView();
    }

    @Override
    public void setStateLoading() {
        // Only the stored code changes and hasFooterView is left as is, as in setStateError, so
        // after setStateNothing no footer row appears until setStateNomore turns it back on.
        mCurrFooterState = FooterStateLoading;
        updateFooterView();
    }

    @Override
    public void setStateNomore() {
        // Turns the footer row back on after setStateNothing, and tells the list of the new row.
        boolean addsFooterRow = !hasFooterView && mData.size() > 0;
        hasFooterView = true;
        if (addsFooterRow) {
            notifyItemInserted(mData.size());
        }
        mCurrFooterState = FooterStateNomore;
        // 设置没有更多到Footer布局上
        updateFooterView();
    }

    @Override
    public void setStateError(int code, String errMsg) {
        // The message is kept so that a footer bound later, after scrolling back into view, still
        // shows it.
        this.errMsg = errMsg;
        mCurrFooterState = FooterStateError;
        updateFooterView();
    }

    @Override
    public void updateFooterView() {
        // Walks the attached children from last to first, and the footer is the last adapter row.
        // If the footer is off screen nothing is found here, and onBindViewHolder applies the
        // state when it comes back.
        int count = listview.getChildCount();

        for (int i = count - 1; i >= 0; i--) {
            View view = listview.getChildAt(i);
            RecyclerView.ViewHolder viewHolder = listview.getChildViewHolder(view);
            if (!(viewHolder instanceof FooterViewHolder)) {
                continue; // 如果不是FooterViewHolder继续下一条
            }

            FooterViewHolder footerHolder = (FooterViewHolder) viewHolder;
            // Any code other than Nothing, Loading and Nomore, that is FooterStateError, shows the
            // error layout with errMsg.
            switch (mCurrFooterState) { // 根据不同的状态显示不同的界面
                case FooterStateNothing:
                case FooterStateLoading:
                    footerHolder.setStateLoading();
                    break;
                case FooterStateNomore:
                    footerHolder.setStateNoMore();
                    break;
                default:
                    footerHolder.setStateErroe(errMsg);
                    break;
            }

            // Stops at the first footer found, since the adapter produces at most one footer row.
            break; // FooterViewHolder只有1个
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other viewType yields null; getItemViewType produces only these two.
        if (viewType == ViewTypeItem) {
            View view = mInflater.inflate(R.layout.item_order_complete, parent, false);
            return new ViewHolder(view);
        }
        if (viewType == ViewTypeFooterView) { // 创建传递进来的FooterView
            return FooterViewHolder.createFooterView(mActivity);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder vh = (ViewHolder) holder;
            // The whole-row click is set only when a listener exists, and the position it reports
            // is the one this row was bound at.
            if (mOnItemClickListener != null) {
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onItemClick(vh.itemView, position);
                    }
                });
            }
            // 15 dip goes to the horizontal margins and 10 dip to the vertical ones, both
            // converted by Utils.
            int margin_horizontal = Utils.getDimensFromDip(mActivity, 15);
            int margin_vertical = Utils.getDimensFromDip(mActivity, 10);
            // Position 0 is tested first, so in a one-order list the single row keeps both
            // vertical margins; with 3 orders, only row 2 takes the second branch.
            if (position == 0) {
                Utils.setMargins(vh.itemView, margin_horizontal, margin_vertical,
                        margin_horizontal, margin_vertical);
            } else if (position == mData.size() - 1) { // 最后一个View不留上边距
                Utils.setMargins(vh.itemView, margin_horizontal, 0,
                        margin_horizontal, margin_vertical);
            } else { // 其余到View的边距
                Utils.setMargins(vh.itemView, margin_horizontal, margin_vertical,
                        margin_horizontal, margin_vertical);
            }

            YiWanCheng.ListBean data = mData.get(position);
            vh.order_number.setText(data.getReal_orderid());
            // The distance is shown with km appended, so a distance of 3.5 shows as 3.5km.
            vh.tv_order_distance.setText(data.getDistance() + "km");
            vh.order_address.setText(data.getStore_name());
            vh.order_shop_name.setText(data.getStore_name());
            vh.order_peisong_time.setText(data.getAppoint_time());
            vh.order_shop_address.setText(data.getFrom_site());
            vh.order_buyer.setText(data.getName() + " " + data.getPhone());
            vh.order_buyer_address.setText(data.getAim_site());
            vh.order_time.setText(data.getOrder_time());
            // An empty price string is shown as 0.
            if (data.getGoods_price().equals("")) {
                vh.order_amount.setText("0");
            } else {
                vh.order_amount.setText(data.getGoods_price());
            }
            vh.order_peisong_amount.setText(data.getFreight_charge());
            // Each control passes its own view with the row position, so the view argument tells
            // which control was tapped.
            vh.order_buyer_mobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(vh.order_buyer_mobile, position);
                }
            });
            vh.order_complete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(vh.order_complete, position);
                }
            });
            vh.order_location1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(vh.order_location1, position);
                }
            });
            vh.order_location2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(vh.order_location2, position);
                }
            });
        } else if (holder instanceof FooterViewHolder) { // 显示FooterViewHolder
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // The reload listener is reattached on every bind, so a recycled footer carries the
            // current one.
            footerHolder.setReloadClickListener(mOnReloadClickListener);
            // Same mapping as in updateFooterView; this path covers a footer that was off screen
            // when the state changed.
            switch (mCurrFooterState) { // 根据不同的状态显示不同的界面
                case FooterStateNothing:
                case FooterStateLoading:
                    footerHolder.setStateLoading();
                    break;
                case FooterStateNomore:
                    footerHolder.setStateNoMore();
                    break;
                default:
                    footerHolder.setStateErroe(errMsg);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With the footer on, any position at or past mData.size() is the footer; with 10 orders,
        // position 10 is the footer.
        if (!hasFooterView) { // 没有底部
            return ViewTypeItem;
        } else {
            if (position < mData.size()) {
                return ViewTypeItem; // 是正常的item
            }
        }
        return ViewTypeFooterView; // 底部FooterView
    }

    @Override
    public int getItemCount() {
        // No orders means no rows at all, footer included, so setState calls on an empty list show
        // nothing. With 10 orders and the footer on, the count is 11.
        if (mData == null || mData.size() == 0) {
            return 0;
        }

        if (hasFooterView) { // 包含FooterView, 计算总条数时+1
            return mData.size() + 1;
        }
        return mData.size();
    }

    public YiWanCheng.ListBean getItem(int pos) {
        // The footer position and any position past it return null instead of throwing.
        if (mData != null && pos < mData.size()) {
            return mData.get(pos);
        }
        return null;
    }

    public List<YiWanCheng.ListBean> getData() {
        // Returns the adapter's own list, and changing it directly sends no notify calls to the
        // RecyclerView.
        return mData;
    }

    public void addData(List<YiWanCheng.ListBean> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        if (mData == null) {
            mData = new ArrayList<>();
        }
        // New rows go in before the footer. With 10 orders, adding 5 notifies 10–14 and the footer
        // moves from 10 to 15. Into an empty list the footer row comes in with them.
        int startPos = mData.size();
        int len = data.size();
        mData.addAll(data);
        notifyItemRangeInserted(startPos, startPos == 0 && hasFooterView ? len + 1 : len);
    }

    public void refresh(List<YiWanCheng.ListBean> data) {
        // Null or empty input returns early, so the current rows stay and are not cleared.
        if (data == null || data.size() == 0) {
            return;
        }

        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.clear();
        // The list is emptied and announced before addData, so addData sees startPos 0 and inserts
        // the new rows together with the footer row.
        notifyDataSetChanged();
        addData(data);
    }

    /**
     * Looks up every order view once at creation, so onBindViewHolder only sets text and
     * listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView order_number;
        public TextView tv_order_distance;
        public TextView order_address;
        public TextView order_peisong_time;
        public ImageView order_xitong;
        public ImageView order_buyer_mobile;
        public TextView order_shop_name;
        public TextView order_shop_address;
        public TextView order_amount;
        public TextView order_time;
        public TextView order_peisong_amount;
        public ImageView order_location1;
        public TextView order_buyer;
        public TextView order_buyer_address;
        public ImageView order_location2;
        public Button order_complete;

        public ViewHolder(View v) {
            super(v);
            order_number = v.findViewById(R.id.order_number);
            tv_order_distance = v.findViewById(R.id.tv_order_distance);
            order_address = v.findViewById(R.id.order_address);
            order_peisong_time = v.findViewById(R.id.order_peisong_time);
            order_xitong = v.findViewById(R.id.order_xitong);
            order_buyer_mobile = v.findViewById(R.id.order_buyer_mobile);
            order_shop_name = v.findViewById(R.id.order_shop_name);
            order_shop_address = v.findViewById(R.id.order_shop_address);
            order_amount = v.findViewById(R.id.order_amount);
            order_time = v.findViewById(R.id.order_time);
            order_peisong_amount = v.findViewById(R.id.order_peisong_amount);
            order_location1 = v.findViewById(R.id.order_location1);
            order_buyer = v.findViewById(R.id.order_buyer);
            order_buyer_address = v.findViewById(R.id.order_buyer_address);
            order_location2 = v.findViewById(R.id.order_location2);
            order_complete = v.findViewById(R.id.order_complete);
        }
    }

    /**
     * Extending View.OnClickListener means implementers must also supply onClick, though the
     * adapter calls only onItemClick.
     */
    public interface OnItemClickListener extends View.OnClickListener {
        void onItemClick(View view, int pos);
    }
}
