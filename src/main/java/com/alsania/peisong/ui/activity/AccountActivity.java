/*
 * Lets the user pick a new avatar from the gallery, then compresses it, uploads it with signed
 * headers and shows the image the server returns. initView runs from onPostCreate and shows the
 * avatar URL saved in preferences. Tapping the avatar row opens a single-image picker; its result
 * reaches onActivityResult, which passes the path to postHeadImage. A successful upload stores the
 * new URL under "avatar", broadcasts an account update and sets updateAvatar, which finishActivity
 * returns to the caller as a result extra.
 */
package com.alsania.peisong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastUtils;
import com.nanchen.compresshelper.CompressHelper;
import com.squareup.picasso.Picasso;
import com.alsania.peisong.R;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.account.AccountCenter;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.Utils;
import com.alsania.peisong.utils.Urls;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "alsania";

    private Activity activity;

    private ImageView img_head_account;
    /**
     * The picker's limit. onActivityResult reads only the first selected item.
     */
    private int maxSelectNum = 1;
    /**
     * Starts false and becomes true only after an upload reply whose JSON code is 200.
     * finishActivity reports it to the caller.
     */
    private boolean updateAvatar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_account);
        setTitleBarTitle("帐户中心");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Views are looked up here, after onCreate has set the layout.
        initView();
    }


    @Override
    public void onBackPressed() {
        // Back navigation goes through finishActivity, so the caller still gets RESULT_OK and the
        // updateAvatar extra.
        finishActivity();
    }


    @Override
    public void finishActivity() {
        Intent intent = new Intent();
        intent.putExtra("updateAvatar", updateAvatar);
        // RESULT_OK is set even when no upload happened. The caller tells the cases apart by the
        // boolean extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 初始化view
     */
    private void initView() {
        View re_head_account = findViewById(R.id.re_head_account);
        img_head_account = findViewById(R.id.img_head_account);
        View re_verified_account = findViewById(R.id.re_verified_account);
        re_head_account.setOnClickListener(this);
        re_verified_account.setOnClickListener(this);
        String avatar = SharedPreferencesUtil.getInstance(activity).getString("avatar");
        // With no saved URL, the layout's own image is left as it is.
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.get().load(avatar).into(img_head_account);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Only the first item is read. The picker is opened with a one-image limit.
                    String img = selectList.get(0).getPath();//图片路径

                    if (!TextUtils.isEmpty(img)) {
                        Log.d(TAG, "fileName: " + img);
                        postHeadImage(img);
                    } else {
                        // An empty path resets the view to the app icon instead of uploading.
                        img_head_account.setImageResource(R.mipmap.app_icon);
                    }
                    break;
            }
        }
    }

    /**
     * Created on the first upload and reused for later ones.
     */
    AlertDialog mDialog = null;

    /**
     * 上传头像
     *
     * @param fileName
     */
    private void postHeadImage(String fileName) {
        String realPathFromUri = "";
        // Paths starting with "content" are turned into file paths through
        // Utils.getRealPathFromUri. Any other string is used as a path directly.
        if (fileName.startsWith("content")) {
            realPathFromUri = Utils.getRealPathFromUri(activity, Uri.parse(fileName));
        } else {
            realPathFromUri = fileName;
        }
        Log.d(TAG, "realPathFromUri: " + realPathFromUri);
        // A dialog left from an earlier call is dismissed and shown again. Otherwise a new one is
        // created, so at most one loading dialog exists.
        if (mDialog != null) {
            mDialog.dismiss();
        } else {
            mDialog = Utils.alertLoadingDialog(activity, "正在上传...");
        }
        mDialog.show();
        // Checks run in order: network, then file existence, then token. Each of these failures
        // closes the dialog.
        if (!Utils.isConnect(activity)) {
            mDialog.dismiss();
            ToastUtils.s(activity, getString(R.string.no_network));
        } else {
            try {
                File file = new File(realPathFromUri);

                if (!file.exists()) {
                    mDialog.dismiss();
                    ToastUtils.s(activity, getString(R.string.file_no_exist));
                } else {
                    // The stored token goes through Utils.getAuthorizationToken. If that yields
                    // "", nothing is uploaded, the dialog closes and no message is shown.
                    String token = SharedPreferencesUtil.getInstance(activity).getString("token", "");

                    token = Utils.getAuthorizationToken(token);
                    if (!token.equals("")) {
                        String url = Urls.URL_UPLOADAVATAR;
                        Log.e(TAG, "url: " + url);
                        RequestParams params = new RequestParams();
                        // The image is compressed to fit within 90 by 90 before upload and is sent
                        // as the form field "file".
                        File compressedFile = new CompressHelper.Builder(activity)
                                .setMaxWidth(90)
                                .setMaxHeight(90)
                                .build()
                                .compressToFile(file);
                        params.put("file", compressedFile);

                        // Utils.getSignature signs this map, and the timestamp header is read from
                        // it, so both entries must be set before the call.
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Authorization", token);
                        // Seconds as text: for example, 1234567 from getCurTimeLong becomes
                        // "1234".
                        headers.put("timestamp", Utils.getCurTimeLong() / 1000 + "");

                        // Sent as a PUT. The "" tag is non-null, so the request is tagged and
                        // cancelRequestByTag("") can cancel it.
                        AsyncHttpUtils.putLocalHeaders(activity, token, headers, url, params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The dialog is closed before parsing, so it also closes when the
                                // body is empty or is not valid JSON.
                                mDialog.dismiss();
                                if (responseBody != null && responseBody.length > 0) {
                                    String result = new String(responseBody);
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        int code = jsonObject.getInt("code");
                                        String msg = jsonObject.getString("msg");
                                        String data = jsonObject.getString("data");
                                        Log.d(TAG, "onSuccess,code: " + code + ",msg:" + msg + ",data:" + data);
                                        // code is read from the JSON body and is separate from the
                                        // HTTP status. On 200, data is taken as the new avatar
                                        // URL.
                                        if (code == 200) {
                                            SharedPreferencesUtil.getInstance(activity).putString("avatar", data);
                                            Picasso.get().load(data).into(img_head_account);
                                            updateAvatar = true;
                                            // Lets screens listening for the account-update action
                                            // refresh.
                                            AccountCenter.accountUpdate(AccountActivity.this);
                                            ToastUtils.s(activity, msg);
                                        } else {
                                            ToastUtils.s(activity, msg);
                                        }
                                    } catch (JSONException e) {
                                        // A body missing code, msg or data lands here, and the
                                        // user sees no message.
                                        e.printStackTrace();
                                    }
                                } else {
                                    ToastUtils.s(activity, "头像上传失败");
                                }
                            }

                            @Override
                            public void onProgress(long bytesWritten, long totalSize) {
                                super.onProgress(bytesWritten, totalSize);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                mDialog.dismiss();
                                if (responseBody != null && responseBody.length > 0) {
                                    String result = new String(responseBody);
                                    // The raw response body is added to the failure toast.
                                    ToastUtils.s(activity, "头像上传失败:" + result);
                                } else {
                                    ToastUtils.s(activity, "头像上传失败");
                                }
                            }
                        }, "");
                    } else {
                        mDialog.dismiss();
                    }
                }
            } catch (FileNotFoundException e) {
                // RequestParams.put throws this when the compressed file cannot be found. Only a
                // stack trace is logged.
                e.printStackTrace();
            }
        }

    }

    /**
     * 选择图片
     */
    private void selectPic() {
        // The chosen image comes back in onActivityResult under PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(AccountActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)
                .compress(true)// 是否压缩
                .synOrAsy(false)//同步true或异步false 压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void onClick(View v) {
        // Only the avatar row has an action. Clicks on other views do nothing.
        switch (v.getId()) {
            case R.id.re_head_account:  //头像
                selectPic();
                break;
        }
    }
}
