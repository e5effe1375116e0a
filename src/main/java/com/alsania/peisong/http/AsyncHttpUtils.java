/*
 * Wraps one shared AsyncHttpClient so that screens can send GET, POST and PUT requests, each
 * optionally tagged so it can be cancelled later. Before each request that takes a Context, it
 * attaches a PersistentCookieStore built from that Context, so cookies carry over between calls.
 * The LocalHeaders variants first set timestamp, Authorization and sign headers on the shared
 * client. Those headers stay on the client, so later requests of any kind carry the most recent
 * values.
 */
package com.alsania.peisong.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.alsania.peisong.utils.Utils;

import java.util.Map;

public class AsyncHttpUtils {

    /**
     * A single client for the whole process. destroy sets it to null, so nothing here can be
     * called after destroy.
     */
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    public static void get(Context context, String url, RequestParams params,
                           ResponseHandlerInterface responseHandler, Object tag) {
        // The store is attached before dispatch so that this request reads and saves cookies
        // through it.
        saveCookie(asyncHttpClient, context);
        // A null tag skips setTag. Any other value, even "", lets cancelRequestByTag find the
        // request.
        if (tag == null) {
            asyncHttpClient.get(context, url, params, responseHandler);
        } else {
            asyncHttpClient.get(context, url, params, responseHandler).setTag(tag);
        }
    }

    /**
     * Synchronized on the class, like the three header variants, so one caller's setup and
     * dispatch cannot interleave with another synchronized call. get is not synchronized.
     */
    public synchronized static void post(Context context, String url,
                                         RequestParams params, ResponseHandlerInterface responseHandler, Object tag) {
        saveCookie(asyncHttpClient, context);
        if (tag == null) {
            asyncHttpClient.post(context, url, params, responseHandler);
        } else {
            asyncHttpClient.post(context, url, params, responseHandler).setTag(tag);
        }
    }

    public synchronized static void getLocalHeaders(Context context, String token,
                                                    Map<String, String> headers, String url, RequestParams params,
                                                    ResponseHandlerInterface responseHandler, Object tag) {
        // The headers are set on the shared client before the request is made, so this request
        // goes out with them.
        addLocalHeader(token, headers);
        saveCookie(asyncHttpClient, context);
        if (tag == null) {
            asyncHttpClient.get(context, url, params, responseHandler);
        } else {
            asyncHttpClient.get(context, url, params, responseHandler).setTag(tag);
        }
    }

    public synchronized static void postLocalHeaders(Context context, String token,
                                                     Map<String, String> headers, String url, RequestParams params,
                                                     ResponseHandlerInterface responseHandler, Object tag) {
        addLocalHeader(token, headers);
        saveCookie(asyncHttpClient, context);
        if (tag == null) {
            asyncHttpClient.post(context, url, params, responseHandler);
        } else {
            asyncHttpClient.post(context, url, params, responseHandler).setTag(tag);
        }
    }

    public synchronized static void putLocalHeaders(Context context, String token,
                                                    Map<String, String> headers, String url, RequestParams params,
                                                    ResponseHandlerInterface responseHandler, Object tag) {
        addLocalHeader(token, headers);
        saveCookie(asyncHttpClient, context);
        if (tag == null) {
            asyncHttpClient.put(context, url, params, responseHandler);
        } else {
            asyncHttpClient.put(context, url, params, responseHandler).setTag(tag);
        }
    }

    /**
     * There is no Context, cookie store or tag here. The request uses whatever cookie store and
     * headers the client already holds.
     */
    public static void get(String url, ResponseHandlerInterface responseHandler) {
        asyncHttpClient.get(url, responseHandler);
    }

    public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        asyncHttpClient.cancelRequests(context, mayInterruptIfRunning);
    }

    public static void cancelRequestByTag(Object tag) {
        asyncHttpClient.cancelRequestsByTAG(tag, true);
    }


    public static void destroy() {
        asyncHttpClient.cancelAllRequests(true);
        asyncHttpClient = null;
    }

    protected static void saveCookie(AsyncHttpClient client, Context context) {
        // A new store object is created on each call. It is backed by Android shared preferences,
        // so cookies saved by earlier requests are loaded again.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
    }

    /**
     * 添加请求头
     */
    protected static void addLocalHeader(String token, Map<String, String> headers) {
        // The timestamp header and the sign both come from the same caller map. A map with no
        // "timestamp" entry yields a null header value.
        String timestamp = headers.get("timestamp");
        asyncHttpClient.addHeader("timestamp", timestamp);
        asyncHttpClient.addHeader("Authorization", token);
        String sign = Utils.getSignature(headers);
        asyncHttpClient.addHeader("sign", sign);
    }

    public static void clearCookie(Context context) {
        // Clears the persisted cookies. Each later request builds a fresh store from preferences,
        // so it starts without them.
        new PersistentCookieStore(context).clear();
    }


}
