/*
 * Shows completed orders in a paged list, loaded by posting the stored token, device id and a page
 * number to a completed-orders endpoint. onPostCreate builds the RecyclerView and asks for page 1.
 * responseHandler then either replaces the list (page 1) or appends to it, and records whether
 * more pages remain. The scroll listener asks for the next page near the bottom. mCurrPage,
 * hasMore, isLoading and errorLoadPage are the shared state that ties loading, failure and reload
 * together. Row taps open a map, the dialer, a delete confirmation or the detail screen, and an OK
 * result from the detail screen reloads page 1.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.tools.ToastUtils;
import com.alsania.peisong.Model.YiWanCheng;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.adapter.YiWanChengAdapter;
import com.alsania.peisong.utils.AlertDialogUtils;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YiWanChengActivity extends BaseActivity1 {
	private String TAG = "YiWanChengActivity";
	
	private Activity activity;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private View my_order_no_record;
	private YiWanChengAdapter   mAdapter;
	
	/**
	 * Page of the latest request, kept at 1 or above by setCurrPage. responseHandler reads it to
	 * choose between replacing and appending rows.
	 */
	private int mCurrPage = 1;//当前页数
	/**
	 * Stays 0 until a page request fails, then holds that page for the reload button.
	 */
	private int errorLoadPage = 0;//错误加载的页数
	/**
	 * Starts false, so scrolling loads nothing until a successful response reports a total_page
	 * above the current page.
	 */
	private boolean hasMore = false;//是否有下一页数据
	/**
	 * Set by getData before each request and cleared on every response path, so the scroll
	 * listener never starts a second page request while one is pending.
	 */
	private boolean isLoading = false;
	private TextView tv_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_order);
		tv_empty = findViewById(R.id.tv_empty);
		setTitleBarTitle("已完成订单");
		tv_empty.setText("暂无已完成订单");
	}

	/**
	 * Runs from onPostCreate, after the layout set in onCreate exists, and before the first
	 * getData, because responseHandler uses mAdapter and my_order_no_record.
	 */
	private void initView(){
		mRecyclerView = findViewById(R.id.rv_orderlist);
		my_order_no_record = findViewById(R.id.my_order_no_record);
		
		// With no offscreen cache, rows scrolled back into view are rebound from the adapter data.
		mRecyclerView.setItemViewCacheSize(0);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.addOnScrollListener(onScrollListener);
		
		mLayoutManager = new LinearLayoutManager(activity);
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		mAdapter = new YiWanChengAdapter(activity,mRecyclerView);
		mAdapter.setOnItemClickListener(onItemClickListener);
		mAdapter.setOnReloadClickListener(onReloadClickListener);
		mRecyclerView.setAdapter(mAdapter);
	}
	/**
	 * ACTION_DIAL only fills in the number on the dialer screen. If no activity can handle it,
	 * startActivity throws and the toast is shown instead.
	 */
	private void dial(String buyer_mobile){
		try {
			Intent dialIntent =  new Intent(Intent.ACTION_DIAL);
			dialIntent.setData(Uri.parse("tel:" + buyer_mobile));//跳转到拨号界面，同时传递电话号码
			startActivity(dialIntent);
		}catch (Exception e){
			ToastUtils.s(activity,"请检查是否具备硬件设备");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code used when the detail screen is opened from a row tap. Only a
		// RESULT_OK return reloads the list from page 1.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK){
			getData(1);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initView();
		getData(1);
	}

	YiWanChengAdapter.OnItemClickListener onItemClickListener = new YiWanChengAdapter.OnItemClickListener() {
		@Override
		public void onClick(View view) {}
		
		@Override
		public void onItemClick(View view, int pos) {
			YiWanCheng.ListBean chnegbean = mAdapter.getItem(pos);
			if(view.getId() == R.id.order_location1){
				Utils.goGaodeMap(activity,Double.parseDouble(chnegbean.getFrom_lat()),
						Double.parseDouble(chnegbean.getFrom_lnt()),chnegbean.getFrom_site());
			}else if(view.getId() == R.id.order_location2){
				Utils.goGaodeMap(activity, Double.parseDouble(chnegbean.getAim_lat()),
						Double.parseDouble(chnegbean.getAim_lnt()),chnegbean.getAim_site());
			}else if(view.getId() == R.id.order_buyer_mobile){
				dial(chnegbean.getPhone());
			}else if (view.getId() == R.id.order_complete){
				delete(chnegbean);
			}else {
				Intent orderDetailIntent = new Intent(activity, OrderCompleteDetailActivity.class);
				orderDetailIntent.putExtra("supply_id", chnegbean.getSupply_id() );
				activity.startActivityForResult(orderDetailIntent,100);
			}
		}
	};

	/**
	 * Shows a confirmation dialog first. The delete request is only sent from the positive button.
	 */
	private void delete(final YiWanCheng.ListBean chnegbean) {
		AlertDialogUtils alertDialogUtils = AlertDialogUtils.getInstance();
		alertDialogUtils.showConfirmDialog(activity,"注意","删除后就不再显示了，但是不影响您的接单统计!");
		alertDialogUtils.setOnButtonClickListener(new AlertDialogUtils.OnButtonClickListener() {
			@Override
			public void onPositiveButtonClick(final AlertDialog alertDialog, String input) {
				String token = SharedPreferencesUtil.getInstance(activity).getString("token","");
				String device_id = SharedPreferencesUtil.getInstance(activity).getString("device_id","");
				// Without a stored token nothing is sent and the dialog stays open.
				if (!token.equals("")){
					RequestParams params = new RequestParams();
					params.put("Device-Id",device_id);
					params.put("ticket",token);
					params.put("supply_ids",chnegbean.getSupply_id());
					AsyncHttpUtils.post(activity, Urls.URL_NEW_DEL, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if(responseBody != null && responseBody.length > 0){
								String responseStr = new String(responseBody);
								try {
									JSONObject object = new JSONObject(responseStr);
									int code = object.getInt("errorCode");
									String msg = object.getString("errorMsg");

									Log.d(TAG, "onSuccess,code: "+code+",msg:"+msg);

									// errorCode and errorMsg are checked separately. The dialog
									// closes only on code 0, while the toast and the reload depend
									// on the message being exactly "success".
									if(code == 0){
										String result = object.getString("result");
										Log.d(TAG,"result"+result);
										alertDialog.dismiss();
									}
									if(msg.equals("success")){
										ToastUtils.s(activity,"删除成功");
										// Reloading from page 1 replaces the adapter content, so
										// the deleted row disappears.
										getData(1);

									}else{
										ToastUtils.s(activity,msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								Log.d(TAG, "onSuccess:statusCode "+statusCode);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Log.d(TAG, "onFailure:statusCode "+statusCode);
							if(responseBody != null && responseBody.length > 0){
								String responseStr = new String(responseBody);
								Log.d(TAG, "onFailure: "+responseStr);
								ToastUtils.s(activity,responseStr);
							}
						}
					},"tag");
				}
				
			}

			@Override
			public void onNegativeButtonClick(AlertDialog alertDialog) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * The loading flag and current page are set before the request, so the handler sees the page
	 * that was asked for. Without a token the flag is cleared at once and the list is left as it
	 * was.
	 */
	private void getData(int page) {
		startLoading();
		setCurrPage(page);
			String token = SharedPreferencesUtil.getInstance(activity).getString("token","");
			String device_id = SharedPreferencesUtil.getInstance(activity).getString("device_id","");
			if (!token.equals("")) {
				RequestParams params = new RequestParams();
				params.put("Device-Id", device_id);
				params.put("ticket", token);
				params.put("page",page);
				Log.e(TAG, "page: " + page);
				AsyncHttpUtils.post(activity, Urls.URL_NEW_FINISH, params, responseHandler, "tag");
			} else {
				finishLoading();
			}


	}
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Log.d(TAG, "onSuccess:statusCode "+statusCode);
			// Non-200 statuses delivered here fall to the else branch, which only logs and clears
			// the loading flag.
			String responseStr = responseBody != null ? new String(responseBody) : "";
			if(statusCode == 200 && responseBody != null && responseBody.length > 0){
				try {
					JSONObject object = new JSONObject(responseStr);
					int code = object.getInt("errorCode");
					String msg = object.getString("errorMsg");

					Log.d(TAG, "onSuccess,code: "+code+",msg:"+msg);

					if(code == 0){
						String result = object.getString("result");
						Log.d(TAG,"result"+result);
						// An empty JSON array string means no completed orders: the placeholder
						// view is shown and the adapter emptied.
						if(result.equals("[]")){
							my_order_no_record.setVisibility(View.VISIBLE);
							mAdapter.getData().clear();
							mAdapter.notifyDataSetChanged();
						}else {
							my_order_no_record.setVisibility(View.GONE);
							YiWanCheng yiWanCheng = YiWanCheng.objectFromData(result);
							List<YiWanCheng.ListBean> list = yiWanCheng.getList();

							// hasMore is true while pages remain past the current one. With
							// total_page 3, page 2 sets it true and page 3 sets it false.
							setHasMore(yiWanCheng.getTotal_page() > mCurrPage);
							if (hasMore){
							    mAdapter.setStateNomore();
                            }else {
                                mAdapter.setStateNothing();
                            }
							
							// Page 1 replaces whatever the adapter held, as on first load, reload
							// after delete or return from details. Later pages are appended.
							if(mCurrPage == 1){
								mAdapter.refresh(list);
							}else{
								mAdapter.addData(list);
							}
						}

					}else{
						// A nonzero errorCode leaves the list and page state unchanged apart from
						// the toast.
						ToastUtils.s(activity,"msg:"+msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached after a JSONException, because the catch only prints the trace.
				finishLoading();
			}else{
				Log.d(TAG, "onFailure: "+responseStr);
				finishLoading();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.d(TAG, "onFailure:statusCode "+statusCode);
			// The body is only parsed for logging here. The page rollback below happens whether
			// parsing works or not.
			if(responseBody != null && responseBody.length > 0){
				String responseStr = new String(responseBody);
				Log.d(TAG, "onFailure: "+responseStr);
				try {
					JSONObject object = new JSONObject(responseStr);
					int code = object.getInt("code");
					String msg = object.getString("msg");
					Log.d(TAG, "onFailure,code: "+code+",msg:"+msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Log.d(TAG, "onSuccess:statusCode "+statusCode);
			}
			// The failed page is kept for a reload, and the page before it becomes current, so
			// the next scroll asks for the failed page again.
			errorLoadPage = mCurrPage;
			setCurrPage(mCurrPage - 1);
			finishLoading();
		}
	};
	
	RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Only downward scrolls count, and only while more pages exist and no request is
			// pending.
			if(hasMore && !isLoading && dy > 0){
				int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
				int totalItemCount = mAdapter.getItemCount();
				// Fires when the last visible row is within two of the end. With 20 items, last
				// visible index 18 gives 19 >= 19, so the next page is requested.
				if (lastVisibleItem + 1 >= totalItemCount - 1) {
					getData(mCurrPage + 1);
				}
			}
		}
	};
	
	View.OnClickListener onReloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// With no rows, the no-record view is hidden before the request goes out. A response
			// with an empty result shows it again.
			if(mAdapter.getItemCount() == 0){
				my_order_no_record.setVisibility(View.GONE);
			}

			// errorLoadPage is the page whose request failed last, or 0 before any failure, which
			// setCurrPage turns into page 1 and so refreshes the whole list.
			getData(errorLoadPage);
		}
	};
	
	/**
	 * Clamps to at least 1. If page 1 fails, errorLoadPage becomes 1 and mCurrPage 0 becomes 1, so
	 * the next success still replaces the list rather than appending.
	 */
	private void setCurrPage(int page){
		mCurrPage = page;
		if(mCurrPage < 1){
			mCurrPage = 1;
		}
	}
	
	private void setHasMore(boolean hasMore){
		this.hasMore = hasMore;
	}

	/**
	 * Must be paired with finishLoading on every outcome, or the scroll listener stops requesting
	 * pages.
	 */
	private void startLoading(){
		isLoading = true;
	}
	
	private void finishLoading(){
		isLoading = false;
	}
}
