/*
 * Checks the home tab of MainActivity against the server: the counts, the map's markers and lines,
 * polling, logout on an unknown ticket, the first location fix and the QR scan. home() logs in and
 * moves two orders into different states before opening the main screen, and most tests build on
 * that state. map() reaches the AMap inside the home layout. Replies are handled on the main
 * looper only as it is run, so assertions that depend on them sit behind waitFor or settle.
 */
package com.alsania.peisong;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;

import com.alsania.peisong.ui.activity.MainActivity;
import com.alsania.peisong.ui.activity.OrderDetailActivity;
import com.alsania.peisong.ui.fragment.HomeFragment;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.zxing.android.CaptureActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home dashboard, its map and the scan. */
public class HomeTest extends AppTestBase {

    /**
     * Set by home() and reused for later direct requests in the same test.
     */
    private String ticket;

    private MainActivity home() throws Exception {
        ticket = login();
        // Order 101 is grabbed and then picked, while 102 is only grabbed, so the screen starts
        // with two active orders in different states.
        post("grab", ticketForm(ticket, "supply_id", "101"));
        post("pick", ticketForm(ticket, "supply_id", "101"));
        post("grab", ticketForm(ticket, "supply_id", "102"));
        return start(MainActivity.class);
    }

    private static AMap map(Activity main) {
        return ((MapView) main.findViewById(R.id.mMapView)).getMap();
    }

    @Test
    public void dashboardShowsCountsAndDrawsEveryActiveOrder() throws Exception {
        MainActivity main = home();
        AMap map = map(main);
        // Four markers and two polylines come from the two active orders, two markers and one line
        // each, as the filtered view below with one order and two markers bears out.
        waitFor(() -> map.getMapScreenMarkers().size() == 4 && "1".equals(text(main, R.id.tv_gray_count)));
        assertEquals("2", text(main, R.id.tv_deliver_count));
        assertEquals("2", text(main, R.id.tv_finish_count));
        assertEquals("张三", text(main, R.id.tv_name));
        assertEquals("系统配送员", text(main, R.id.tv_system));
        assertEquals(2, map.getPolylines().size());
        shot(main.getWindow().getDecorView(), "home");

        // The ll_daiquhuo filter leaves one order on the map, so two markers and one line.
        click(main, R.id.ll_daiquhuo);
        waitFor(() -> map.getMapScreenMarkers().size() == 2 && "(1)".equals(text(main, R.id.tv_daiquhuo_count)));
        assertEquals(1, map.getPolylines().size());
        assertEquals("(1)", text(main, R.id.tv_daisongda_count));
        // The 5 s poll asks for the index alone; its reply must carry the new total here too.
        post("grab", ticketForm(ticket, "supply_id", "103"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> "3".equals(text(main, R.id.tv_deliver_count)));
        assertEquals("(2)", text(main, R.id.tv_daisongda_count));

        // Each click toggles the work switch, and the label follows it both ways.
        click(main, R.id.cb_is_work);
        assertEquals("休息中", text(main, R.id.tv_work));
        click(main, R.id.cb_is_work);
        assertEquals("接单中", text(main, R.id.tv_work));
    }

    @Test
    public void odditiesInTheRepliesLeaveTheDashboardStanding() throws Exception {
        login();
        // Every dashboard request gets a 204 with no body, and the screen must still open with an
        // empty map.
        for (String action : new String[]{"new_index", "new_pick_list", "new_send_list", "new_my_list"}) {
            SERVER.answer(action, 204, null);
        }
        MainActivity main = start(MainActivity.class);
        settle();
        assertEquals(0, map(main).getMapScreenMarkers().size());

        // reset() drops the session too, so the rider logs in again.
        SERVER.reset();
        login();
        // An order whose coordinates are empty strings gets no marker, and deliver_count arrives
        // as "1.0", while gray_count must still show.
        String order = "{\"supply_id\":\"101\",\"status\":\"2\",\"from_lat\":\"\",\"from_lnt\":\"\",\"aim_lat\":\"\",\"aim_lnt\":\"\"}";
        SERVER.answer("new_pick_list", 200, "{\"errorCode\":0,\"errorMsg\":\"success\",\"result\":[" + order + "]}");
        SERVER.answer("new_index", 200, "{\"errorCode\":0,\"errorMsg\":\"success\",\"result\":"
                + "{\"gray_count\":\"1\",\"deliver_count\":\"1.0\",\"finish_count\":\"2\"}}");
        main = start(MainActivity.class);
        settle();
        assertEquals(0, map(main).getMapScreenMarkers().size());
        assertEquals("1", text(main, R.id.tv_gray_count));
    }

    @Test
    public void anUnknownTicketLogsOut() throws Exception {
        login();
        // The reset makes the server forget the saved ticket, so the app's first request fails and
        // the app clears its stored token.
        SERVER.reset();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> SharedPreferencesUtil.getInstance(main).getString("token").isEmpty());
    }

    @Test
    public void markerTapOpensTheOrderAndTheFirstFixCentresTheMap() throws Exception {
        // Permission and a GPS fix at 30.27, 120.15 are set up before the app starts, so its first
        // fix is this one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);

        MainActivity main = home();
        AMap map = map(main);
        waitFor(() -> map.getMapScreenMarkers().size() == 4);
        Marker marker = map.getMapScreenMarkers().get(0);
        map.clickMarker(marker);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The marker's period carries the order id, which the tap passes on as the supply_id
        // extra.
        assertEquals(String.valueOf(marker.getPeriod()), detail.getStringExtra("supply_id"));

        // 2.1 s of looper time lets the first fix move the camera to zoom 17 on that point.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(17f, map.getCameraZoom(), 0f);
        assertEquals(30.27, map.getCameraTarget().latitude, 1e-9);
        assertEquals(120.15, map.getCameraTarget().longitude, 1e-9);
        // After the map is moved away, the location button brings the camera back to the fix.
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(31, 121)));
        click(main, R.id.location);
        assertEquals(30.27, map.getCameraTarget().latitude, 1e-9);
    }

    @Test
    public void scanAsksForTheCameraThenReturnsTheDecodedText() throws Exception {
        MainActivity main = home();
        click(main, R.id.iv_scan);
        // Without the camera permission, the first tap asks for it with request code 1 and starts
        // an activity through an implicit intent, not the scanner.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(main).getNextStartedActivity().getComponent());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(main, R.id.iv_scan);
        // Once the permission is granted, the tap starts CaptureActivity for a result with request
        // code 1, and CaptureActivity opens the camera capture.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, scan.requestCode);
        CaptureActivity capture = start(CaptureActivity.class, scan.intent);
        ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
        // The camera reply carries a generated QR image in "data", the same extra a camera app's
        // thumbnail arrives in.
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", qr("supply:101")));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("supply:101", shadowOf(capture).getResultIntent().getStringExtra(HomeFragment.DECODED_CONTENT_KEY));

        capture = start(CaptureActivity.class, scan.intent);
        camera = shadowOf(capture).getNextStartedActivityForResult();
        // An all-white picture has no code, so the capture cancels and shows the toast.
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", blank));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
    }

    private static Bitmap qr(String text) throws Exception {
        // Encodes the text as a 120 × 120 module matrix and paints each cell black or white into a
        // bitmap of the same size.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
