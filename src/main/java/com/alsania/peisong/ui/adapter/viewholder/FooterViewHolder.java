/*
 * Holds the footer row under the order list, made of loading, error and end sub-layouts whose
 * visibility each state method switches. createFooterView builds it from footer_viewholder, and
 * the constructor finds the sub-views and puts a 24 dip SVG icon to the left of the error text.
 * The adapter calls these setters from onBindViewHolder and updateFooterView and attaches the
 * reload listener on each bind.
 */
package com.alsania.peisong.ui.adapter.viewholder;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.peisong.R;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.svg.SvgUtils;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    View mLoadingLayout; // 加载中UI
    View mErrorLayout; // 加载错误UI
    View mEndLayout; // 已全部加载结束
    TextView tvErrMsg; // 错误提示息
    String defErrMsg; // 默认错误提示消息
    View btnReload; // 错误界面重新加载按钮

    public static FooterViewHolder createFooterView(Activity activity) {
        // The view is inflated without a parent, so layout params from the layout root are not
        // applied; the next line sets full width and wrap-content height instead.
        View container = LayoutInflater.from(activity).inflate(R.layout.footer_viewholder, null);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FooterViewHolder(container);
    }

    public FooterViewHolder(View itemView) {
        super(itemView);
        mLoadingLayout = itemView.findViewById(R.id.loading_layout);
        mErrorLayout = itemView.findViewById(R.id.error_layout);
        mEndLayout = itemView.findViewById(R.id.end_layout);
        tvErrMsg = itemView.findViewById(R.id.tv_err_msg);
        btnReload = itemView.findViewById(R.id.reload);
        defErrMsg = "";

        int sizePx = Utils.getDimensFromDip(itemView.getContext(), 24);
        PictureDrawable drawable = SvgUtils.getSvgDrawable(itemView.getContext(), R.raw.ic_error_24px, 0, 0, sizePx, sizePx);
        // A PictureDrawable is not drawn under hardware acceleration, so the error text view is
        // put on a software layer where layer types exist, API 11 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tvErrMsg.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // svg需要软件渲染
        }
        tvErrMsg.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    // 显示加载中
    public void setStateLoading() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
        mEndLayout.setVisibility(View.GONE);
    }

    // 没有更多时隐藏全部布局
    public void setStateNoMore() {
        // All three sub-layouts are hidden, so a no-more footer keeps its row but shows nothing,
        // the same as setHide.
        mLoadingLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        mEndLayout.setVisibility(View.GONE);
    }

    // 隐藏Footer
    public void setHide() {
        mLoadingLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        mEndLayout.setVisibility(View.GONE);
    }

    // 显示加载出错了
    public void setStateErroe(String errMsg) {
        mLoadingLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mEndLayout.setVisibility(View.GONE);

        // TextUtils.isEmpty treats null and empty alike, so both fall back to defErrMsg.
        if (!TextUtils.isEmpty(errMsg)) {
            tvErrMsg.setText(errMsg);
        } else {
            tvErrMsg.setText(defErrMsg);
        }
    }

    // 设置重新加载监听
    public void setReloadClickListener(View.OnClickListener listener) {
        btnReload.setOnClickListener(listener);
    }
}
