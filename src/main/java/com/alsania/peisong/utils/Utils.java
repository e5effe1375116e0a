/*
 * Gathers stateless helpers used across screens: status-bar styling, request header values (the
 * bearer authorization and the md5 sign of the sorted headers), and Uri-to-path lookup. It also
 * builds a loading dialog, checks the network, hands a route to the AMap app, and converts
 * timestamps, dp and dates. No helper keeps state between calls; each works only on its arguments
 * and the given Context.
 */
package com.alsania.peisong.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class Utils {

    /**
     * 透明状态栏, 内容延伸到状态栏下面
     */
    public static void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor takes effect only with DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
            // translucent-status flag cleared, hence these two steps first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            // LAYOUT_FULLSCREEN lets content extend under the status bar and LAYOUT_STABLE keeps
            // the insets steady; the existing flags are ORed in, not replaced.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Before API 21 there is no setStatusBarColor, so only the translucent flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * dark = true: dark status-bar icons (light-status-bar flag set); false clears it.
     * The other system-UI flags are kept.
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The light-status-bar flag exists only from API 23, so older devices keep their icon
            // colour.
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    // Authorization 请求头
    public static String getAuthorization(String token) {
        // Gives "Bearer null" for a null token and "Bearer " for an empty one;
        // getAuthorizationToken handles the empty case.
        return "Bearer " + token;
    }

    // "" for an empty token, so callers can skip the request.
    public static String getAuthorizationToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return "";
        }
        return getAuthorization(token);
    }

    public static long getCurTimeLong() {
        return System.currentTimeMillis();
    }

    /**
     * sign 请求头: md5 (lower-case hex, UTF-8) of "k1=v1&k2=v2…" with keys sorted, null value as "".
     */
    public static String getSignature(Map<String, String> headers) {
        StringBuilder sb = new StringBuilder();
        // A TreeMap sorts the keys by String.compareTo, so upper case comes before lower case:
        // {t=5, Sign=x, a=null} becomes "Sign=x&a=&t=5". A null key makes the TreeMap throw.
        for (Map.Entry<String, String> entry : new TreeMap<>(headers).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=');
            if (entry.getValue() != null) {
                sb.append(entry.getValue());
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives 0–255, printed as two lower-case hex digits, so −1 becomes "ff"
                // and the 16-byte digest becomes 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 图片Uri转文件路径: a file:// Uri's path, or the MediaStore DATA column of a content:// Uri.
     * "" when nothing is found, so the caller's File check fails instead of throwing.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equals(uri.getScheme())) {
            // A file Uri already carries the path, so no query is made.
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // A provider without the DATA column makes getColumnIndexOrThrow throw; the catch
            // takes that, and the method returns "".
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                return path == null ? "" : path;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the return from inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * 加载中对话框: progress bar and msg, not cancelable. Not shown; the caller shows and dismisses it.
     */
    public static AlertDialog alertLoadingDialog(Context context, String msg) {
        int padding = getDimensFromDip(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView tvMsg = new TextView(context);
        tvMsg.setText(msg);
        tvMsg.setPadding(padding, 0, 0, 0);
        layout.addView(tvMsg);
        // Back cannot close it, so the caller must dismiss it after both success and failure.
        return new AlertDialog.Builder(context)
                .setView(layout)
                .setCancelable(false)
                .create();
    }

    // 是否有可用网络
    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 高德地图导航到 (lat, lng). dev=0: the coordinates are already AMap's (GCJ-02); t=0 plans a
     * driving route. Toasts when the AMap app is not installed.
     */
    public static void goGaodeMap(Context context, double lat, double lng, String name) {
        // The destination name is URI-encoded so that spaces or Chinese text survive in the query;
        // a null name becomes empty.
        String uri = "amapuri://route/plan/?sourceApplication=" + Uri.encode(context.getPackageName())
                + "&dlat=" + lat + "&dlon=" + lng
                + "&dname=" + Uri.encode(name == null ? "" : name)
                + "&dev=0&t=0";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // With the package set, only the AMap app can take the intent, so resolveActivity returns
        // null when that app is missing.
        intent.setPackage("com.autonavi.minimap");
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires NEW_TASK, or startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "请先安装高德地图", Toast.LENGTH_SHORT).show();
            return;
        }
        context.startActivity(intent);
    }

    /**
     * 时间戳(秒)转 yyyy-MM-dd HH:mm:ss, in the device's time zone. "" for an empty value; text
     * that is no number comes back unchanged.
     */
    public static String stampToDate(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        try {
            // Seconds times 1000: "1600000000" becomes 1600000000000 ms; trim() lets surrounding
            // spaces through.
            long millis = Long.parseLong(seconds.trim()) * 1000L;
            // Locale.US keeps the digits ASCII whatever the device language.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    // dp 转 px
    public static int getDimensFromDip(Context context, float dp) {
        // Rounds to nearest: 20 dp at density 2.625 is 52.5 + 0.5 = 53 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // Only views whose LayoutParams are MarginLayoutParams (e.g. RecyclerView items) are changed.
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            // requestLayout applies the new margins on the next layout pass.
            view.requestLayout();
        }
    }

    /**
     * yyyy-MM-dd: true when date2 is on or after date1; false otherwise or when either fails to
     * parse.
     */
    public static boolean isDate2Bigger(String date1, String date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        // SimpleDateFormat is not thread-safe, so each call makes its own. It is lenient, so an
        // out-of-range month rolls into the next year instead of failing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // parse reads only a leading date, so any text after it is ignored.
            Date d1 = format.parse(date1);
            Date d2 = format.parse(date2);
            return !d2.before(d1);
        } catch (ParseException e) {
            return false;
        }
    }
}
