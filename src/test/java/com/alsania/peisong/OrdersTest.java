/*
 * Tests the grab list, the in-hand tabs, the order detail and the done-orders screens. Orders move
 * through their steps either by tapping the app's buttons or by posting to SERVER directly with
 * the login ticket. Rows are looked up by adapter position, so lists are read only after list has
 * waited for the adapter's count and layout. After each step the tests check the tab-title counts,
 * the empty views and the server's own lists, so the screens are compared with what the server
 * holds. Some tests add done orders to SERVER's data by reflection, or force a reply with
 * SERVER.answer.
 */
package com.alsania.peisong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alsania.peisong.ui.activity.ChuliZhongActivity;
import com.alsania.peisong.ui.activity.DaiQiangDanActivity;
import com.alsania.peisong.ui.activity.OrderCompleteDetailActivity;
import com.alsania.peisong.ui.activity.OrderDetailActivity;
import com.alsania.peisong.ui.activity.YiWanChengActivity;
import com.alsania.peisong.ui.fragment.DaiPeiSongFragment;
import com.alsania.peisong.ui.fragment.DaiQuHuoFragment;
import com.alsania.peisong.ui.fragment.PeiSongZhongFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Grab, orders in hand, order detail and done orders. */
public class OrdersTest extends AppTestBase {

    /** The list once it holds that many rows (footer included) and has laid them out. */
    private static RecyclerView list(View root, int id, int rows) {
        // Waits until the adapter count equals rows, no adapter update is pending, and at least
        // one child is laid out unless rows is 0.
        RecyclerView list = root.findViewById(id);
        waitFor(() -> list.getAdapter().getItemCount() == rows && !list.hasPendingAdapterUpdates()
                && (rows == 0 || list.getChildCount() > 0));
        return list;
    }

    private static RecyclerView list(Activity a, int rows) {
        return list(a.getWindow().getDecorView(), R.id.rv_orderlist, rows);
    }

    private static View row(RecyclerView list, int position) {
        // The view holder is null for a position not yet bound, so callers go through list first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View view) {
        // Idling after the click runs what the click posted to the main thread, such as a dialog
        // or an adapter update.
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static boolean shows(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Pairs of view id and the text it must show. */
    private static void assertTexts(View root, Object... idAndText) {
        // The arguments alternate id and text, so the array must have even length and every id
        // must be an Integer.
        for (int i = 0; i < idAndText.length; i += 2) {
            assertEquals(idAndText[i + 1], text(root, (Integer) idAndText[i]));
        }
    }

    /** Saves the whole scrolled content holding the view, not only the part the window shows. */
    private static void shotContent(View inside, String name) throws Exception {
        // Climbs parents up to the direct child of a ScrollView, which holds all the content; the
        // view must sit inside a ScrollView.
        View v = inside;
        while (!(v.getParent() instanceof ScrollView)) {
            v = (View) v.getParent();
        }
        shot(v, name);
    }

    private static void confirm() {
        // Presses the positive button of the latest AlertDialog, which confirms a delete.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    // ---- grab ----

    @Test
    public void grabListsOpenOrdersTakesOneAndShowsTheEmptyViewWhenNoneAreLeft() throws Exception {
        String ticket = login();
        DaiQiangDanActivity grab = start(DaiQiangDanActivity.class);
        // The grab list starts with three open orders.
        RecyclerView list = list(grab, 3);
        shot(grab.getWindow().getDecorView(), "grab-list");
        assertTexts(row(list, 0), R.id.order_number, "20261215100101", R.id.order_shop_name, "鲜果时光(湖滨店)",
                R.id.order_buyer, "王五 13700137001", R.id.order_amount, "32.50", R.id.order_peisong_amount, "6.00",
                R.id.tv_order_distance, "1.2km", R.id.order_go, "抢单");

        // Grabbing the first row removes it, so 102 moves to the top, and the server lists 101
        // among the rider's orders to pick.
        tap(row(list, 0).findViewById(R.id.order_go));
        waitForToast("抢单成功");
        list(grab, 2);
        assertEquals("20261215100102", text(row(list, 0), R.id.order_number));
        assertTrue(post("new_pick_list", ticketForm(ticket)).contains("\"supply_id\":\"101\""));

        tap(row(list, 0));
        // Tapping a row opens OrderDetailActivity for a result, with that row's supply_id and
        // status 1.
        Intent detail = shadowOf(grab).getNextStartedActivityForResult().intent;
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("102 1", detail.getStringExtra("supply_id") + " " + detail.getStringExtra("status"));

        // 102 is grabbed directly on the server. After the screen then grabs 103 from row 1, the
        // refreshed list is empty.
        post("grab", ticketForm(ticket, "supply_id", "102"));
        tap(row(list, 1).findViewById(R.id.order_go));
        waitFor(() -> shows(grab.findViewById(R.id.my_order_no_record)));
        assertEquals("暂无待抢单订单", text(grab, R.id.tv_empty));
        list(grab, 0); // the grabbed orders leave the list too
        shot(grab.getWindow().getDecorView(), "grab-empty");
    }

    // ---- orders in hand ----

    private static String tabs(ChuliZhongActivity a) {
        TabLayout tabs = a.findViewById(R.id.tab_chuli);
        // Joins the three tab titles with spaces, with counts when the screen has added them.
        return tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText();
    }

    /**
     * Returns the view of the first fragment of that type; each in-hand tab is such a fragment
     * with its own rv_my_order list.
     */
    private static View page(ChuliZhongActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps the action button of the list's first row and waits for the success toast. */
    private static void step(RecyclerView list, String button) {
        // Checks that the button names the expected step. Clearing the toasts means waitForToast
        // sees this step's toast, not an earlier one.
        assertEquals(button, text(row(list, 0), R.id.order_go));
        ShadowToast.reset();
        tap(row(list, 0).findViewById(R.id.order_go));
        waitForToast("更新配送状态成功");
    }

    @Test
    public void stepsMoveOrdersAcrossTheTabsAndTheCountsFollow() throws Exception {
        String ticket = login();
        // After these posts each tab holds one order: 101 waits to be picked, 102 waits to be
        // sent, and 103 is on the way.
        for (String id : new String[]{"101", "102", "103"}) {
            post("grab", ticketForm(ticket, "supply_id", id));
        }
        post("pick", ticketForm(ticket, "supply_id", "102"));
        post("pick", ticketForm(ticket, "supply_id", "103"));
        post("send", ticketForm(ticket, "supply_id", "103"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChuliZhongActivity.class)
                .putExtra("daiquhuoCount", 1).putExtra("daipeisongCount", 1).putExtra("peisongzhongCount", 1);
        ChuliZhongActivity hand = start(ChuliZhongActivity.class, intent);
        waitFor(() -> tabs(hand).equals("待取货(1) 待配送(1) 配送中(1)"));
        View pick = page(hand, DaiQuHuoFragment.class);
        View send = page(hand, DaiPeiSongFragment.class);
        View onWay = page(hand, PeiSongZhongFragment.class);
        RecyclerView toPick = list(pick, R.id.rv_my_order, 1);
        shot(hand.getWindow().getDecorView(), "in-hand");
        assertEquals("20261215100101", text(row(toPick, 0), R.id.order_number));

        // Picking 101 moves it to the send tab. The counts go from 1, 1, 1 to 0, 2, 1, and the
        // pick tab shows its empty view.
        step(toPick, "取餐");
        waitFor(() -> tabs(hand).equals("待取货(0) 待配送(2) 配送中(1)"));
        waitFor(() -> shows(pick.findViewById(R.id.my_order_no_record)));
        list(pick, R.id.rv_my_order, 0);

        // Sending the first of the two moves it on its way, giving 0, 1, 2.
        step(list(send, R.id.rv_my_order, 2), "配送");
        waitFor(() -> tabs(hand).equals("待取货(0) 待配送(1) 配送中(2)"));
        list(send, R.id.rv_my_order, 1);

        // Delivering the top row gives 0, 1, 1. The server's finished list then holds 101, so that
        // row was 101.
        step(list(onWay, R.id.rv_my_order, 2), "送达");
        waitFor(() -> tabs(hand).equals("待取货(0) 待配送(1) 配送中(1)"));
        list(onWay, R.id.rv_my_order, 1);
        assertTrue(post("new_finish", ticketForm(ticket, "page", "1")).contains("\"supply_id\":\"101\""));

        // Sending the last order and delivering both brings every count to 0 and shows the empty
        // view in the on-the-way tab.
        step(list(send, R.id.rv_my_order, 1), "配送");
        waitFor(() -> tabs(hand).equals("待取货(0) 待配送(0) 配送中(2)"));
        list(send, R.id.rv_my_order, 0);
        step(list(onWay, R.id.rv_my_order, 2), "送达");
        step(list(onWay, R.id.rv_my_order, 1), "送达");
        waitFor(() -> tabs(hand).equals("待取货(0) 待配送(0) 配送中(0)"));
        list(onWay, R.id.rv_my_order, 0);
        assertTrue(shows(onWay.findViewById(R.id.my_order_no_record)));
    }

    // ---- order detail ----

    private static OrderDetailActivity detail(String supplyId, String status) {
        // Waits until the order number is shown, which is the sign that the detail has loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("supply_id", supplyId).putExtra("status", status);
        OrderDetailActivity detail = start(OrderDetailActivity.class, intent);
        waitFor(() -> !text(detail, R.id.tv_order_id).isEmpty());
        return detail;
    }

    @Test
    public void detailShowsTheOrderAndItsButtonWalksEveryStep() throws Exception {
        login();
        OrderDetailActivity detail = detail("101", "1");
        shotContent(detail.findViewById(R.id.tv_name), "detail");
        assertTexts(detail.getWindow().getDecorView(), R.id.tv_name, "王五", R.id.tv_phone, "13700137001",
                R.id.tv_address, "杭州市上城区解放路58号2单元301", R.id.tv_order_num, "3",
                R.id.tv_order_pay_money, "32.50", R.id.tv_order_pay_type, "在线支付",
                R.id.tv_order_distance, "1.2公里", R.id.tv_order_freight_charge, "6.00",
                R.id.tv_pay_value_actual, "5.00", R.id.tv_momo, "请放门口，谢谢", R.id.tv_order_id, "20261215100101",
                R.id.tv_order_time, "2026-12-15 10:05:00", R.id.tv_order_appoint_time, "2026-12-15 10:50:00",
                R.id.tv_order_get_type, "抢单", R.id.tv_order_store_name, "鲜果时光(湖滨店)",
                R.id.tv_order_store_phone, "0571-87001234", R.id.tv_order_store_address, "杭州市上城区湖滨路23号");
        LinearLayout goods = detail.findViewById(R.id.ll_goods);
        assertEquals(2, goods.getChildCount());
        assertTexts(goods.getChildAt(1), R.id.tv_goods_name, "进口香蕉", R.id.tv_goods_num, "1", R.id.tv_goods_price, "8.50");

        // Each success moves the button to the next step's label: pick, then send, deliver and
        // delete.
        for (String next : new String[]{"取餐", "配送", "送达", "删除"}) {
            ShadowToast.reset();
            click(detail, R.id.btn_do);
            waitForToast("更新配送状态成功");
            waitFor(() -> next.equals(text(detail, R.id.btn_do)));
        }
        assertFalse(text(detail, R.id.tv_end_time).isEmpty());
        // After four reloads the goods list still has two rows, not repeats.
        assertEquals(2, goods.getChildCount());
        // The last press deletes the done order and closes the screen.
        click(detail, R.id.btn_do);
        waitFor(detail::isFinishing);
    }

    private static void assertNavigatesTo(Activity from, double lat, double lng) {
        // The next started intent must be a VIEW intent for the map app's package. Its Uri carries
        // the destination in dlat and dlon, each compared to within 1e-9.
        Intent nav = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("com.autonavi.minimap", nav.getPackage());
        Uri uri = nav.getData();
        assertEquals(lat, Double.parseDouble(uri.getQueryParameter("dlat")), 1e-9);
        assertEquals(lng, Double.parseDouble(uri.getQueryParameter("dlon")), 1e-9);
    }

    @Test
    public void pinsNavigateToTheirCoordinatesAndPhonesDial() throws Exception {
        login();
        OrderDetailActivity detail = detail("101", "1");
        // With no map app installed, the address only toasts.
        click(detail, R.id.tv_order_store_address);
        waitForToast("请先安装高德地图");

        // Registers an activity in the map app's package that accepts VIEW intents with the
        // amapuri scheme, so the screen finds the app installed.
        ComponentName amap = new ComponentName("com.autonavi.minimap", "com.autonavi.map.activity.NewMapActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("amapuri");
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(amap);
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(amap, filter);

        click(detail, R.id.tv_order_store_address);
        // The store address and the location icon each navigate to their own coordinates.
        assertNavigatesTo(detail, 30.2590, 120.1620);
        click(detail, R.id.iv_location);
        assertNavigatesTo(detail, 30.2555, 120.1720);
        click(detail, R.id.tv_phone);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:13700137001", dial.getAction() + " " + dial.getDataString());

        DaiQiangDanActivity grab = start(DaiQiangDanActivity.class);
        RecyclerView list = list(grab, 3);
        // The pin on a grab row navigates to that row's order.
        tap(row(list, 1).findViewById(R.id.order_location1));
        assertNavigatesTo(grab, 30.2755, 120.1605);
    }

    // ---- done orders ----

    @Test
    public void doneOrdersAreDeletedFromTheListAndFromTheirDetail() throws Exception {
        login();
        YiWanChengActivity done = start(YiWanChengActivity.class);
        RecyclerView list = list(done, 2);
        shot(done.getWindow().getDecorView(), "done-list");
        assertEquals("20261201100201", text(row(list, 0), R.id.order_number)); // the latest first

        tap(row(list, 0).findViewById(R.id.order_complete));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the delete dialog closes it and keeps the row.
        tap(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(ask.isShowing());
        tap(row(list, 0).findViewById(R.id.order_complete));
        // Confirming deletes the order, leaving one row.
        confirm();
        waitForToast("删除成功");
        list(done, 1);
        assertEquals("20261120100202", text(row(list, 0), R.id.order_number));

        tap(row(list, 0));
        // The row opens the done detail for a result with supply_id 202.
        Intent open = shadowOf(done).getNextStartedActivityForResult().intent;
        assertEquals("202", open.getStringExtra("supply_id"));
        OrderCompleteDetailActivity detail = start(OrderCompleteDetailActivity.class, open);
        waitFor(() -> "20261120100202".equals(text(detail, R.id.tv_order_id)));
        shotContent(detail.findViewById(R.id.tv_name), "done-detail");
        assertTexts(detail.getWindow().getDecorView(), R.id.tv_name, "吴九", R.id.tv_order_get_type, "系统派单",
                R.id.tv_end_time, "2026-11-20 18:51:00", R.id.btn_do, "删除");

        ShadowToast.reset();
        click(detail, R.id.btn_do);
        confirm();
        waitForToast("删除成功");
        // Deleting in the detail finishes with RESULT_OK. Handing that result back makes the list
        // reload and show its empty text.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(done).receiveResult(open, Activity.RESULT_OK, null);
        waitFor(() -> shows(done.findViewById(R.id.my_order_no_record)));
        assertEquals("暂无已完成订单", text(done, R.id.tv_empty));
        list(done, 0);
    }

    /**
     * The seed gives the rider two done orders and no server call makes orders, so more done
     * orders (older than the seed's) are copied from order 201 straight into the stand-in's data.
     */
    @SuppressWarnings("unchecked")
    private static void addDoneOrders(int count) throws Exception {
        // Reaches the orders list through SERVER's backend and data fields by reflection.
        List<Object> orders = (List<Object>) field(field(field(SERVER, "backend"), "data"), "orders");
        Gson gson = new Gson();
        Object model = orders.get(3); // 201 in seed.json
        for (int i = 1; i <= count; i++) {
            // Each copy goes through Gson into a new object, with supply_id 900 + i, real_orderid
            // "2026100" followed by 100 + i, and end_time day 29 - i. So i = 11 gives 911, order
            // number 2026100111 and day 18.
            JsonObject json = gson.toJsonTree(model).getAsJsonObject();
            json.addProperty("supply_id", String.valueOf(900 + i));
            json.addProperty("real_orderid", "2026100" + (100 + i));
            json.addProperty("end_time", String.format("2026-10-%02d 12:00:00", 29 - i));
            orders.add(gson.fromJson(json, model.getClass()));
        }
    }

    /**
     * Reads a field declared by the owner's own class, private ones included; getDeclaredField
     * throws for a field inherited from a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void scrollingToTheEndOfTheDoneListLoadsTheNextPage() throws Exception {
        login();
        // Two seeded orders plus 11 added makes 13 done orders; the first page loads 11 rows.
        addDoneOrders(11);
        YiWanChengActivity done = start(YiWanChengActivity.class);
        RecyclerView list = list(done, 11);
        // The page-2 request gets a 502 reply.
        SERVER.answer("new_finish", 502, "{\"code\":502,\"msg\":\"Bad Gateway\"}");
        list.scrollBy(0, 20_000);
        settle();
        SERVER.reset(); // page 2 failed; the next scroll asks for it again
        // The reset also dropped the login and the added orders, so both are made again.
        login();
        addDoneOrders(11);
        // Scrolling up and then down again asks for the next page a second time.
        list.scrollBy(0, -500);
        list.scrollBy(0, 20_000);
        list(done, 13);
        list.scrollBy(0, 20_000);
        shadowOf(getMainLooper()).idle();
        shot(done.getWindow().getDecorView(), "done-page2");
        // Row 12, the thirteenth order, is the copy made with i = 11, the one with the oldest end
        // time.
        assertEquals("2026100111", text(row(list, 12), R.id.order_number));
    }

    @Test
    public void tapsBeforeTheOrderHasArrivedDoNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("supply_id", "101").putExtra("status", "1");
        Activity[] screens = {start(OrderDetailActivity.class, intent),
                start(OrderCompleteDetailActivity.class, new Intent(intent).setClass(RuntimeEnvironment.getApplication(), OrderCompleteDetailActivity.class))};
        for (Activity a : screens) { // no token is stored, so no detail ever arrives
            // These four views dial or navigate once a detail is loaded; without a detail they
            // must start nothing.
            for (int id : new int[]{R.id.tv_phone, R.id.iv_location, R.id.tv_order_store_address, R.id.tv_order_store_phone}) {
                click(a, id);
            }
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void repliesWithNoBodyLeaveTheInHandTabTitlesAlone() throws Exception {
        // Each in-hand list action in turn gets an empty 204 reply, after a reset and a fresh
        // login.
        for (String action : new String[]{"new_pick_list", "new_send_list", "new_my_list"}) {
            SERVER.reset();
            login();
            SERVER.answer(action, 204, null);
            ChuliZhongActivity hand = start(ChuliZhongActivity.class);
            settle();
            // The action is the assertion message, so a failure names the reply that changed the
            // titles.
            assertEquals(action, "待取货 待配送 配送中", tabs(hand));
        }
    }

    // ---- refusals and a lost session on the list screens ----

    @Test
    public void grabbingAnOrderAnotherRiderTookToastsTheRefusal() throws Exception {
        login();
        DaiQiangDanActivity grab = start(DaiQiangDanActivity.class);
        RecyclerView list = list(grab, 3);
        // A second rider logs in directly and takes 101 first, so this rider's grab is refused
        // with the state-changed toast.
        String other = new JSONObject(post("login", "phone=13900139000&pwd=654321&client=android"))
                .getJSONObject("result").getString("ticket");
        post("grab", ticketForm(other, "supply_id", "101"));
        tap(row(list, 0).findViewById(R.id.order_go));
        waitForToast("订单状态已改变");
    }

    @Test
    public void listScreensToastAnUnknownTicket() throws Exception {
        login();
        // After the reset the server no longer knows the stored ticket.
        SERVER.reset();
        start(DaiQiangDanActivity.class);
        // The grab and done screens prefix the server's message with "msg:".
        waitForToast("msg:登录已失效，请重新登录");
        ShadowToast.reset();
        start(YiWanChengActivity.class);
        waitForToast("msg:登录已失效，请重新登录");
        ShadowToast.reset();
        ChuliZhongActivity hand = start(ChuliZhongActivity.class);
        // The in-hand screen toasts the same message bare, and leaves its titles without counts.
        waitForToast("登录已失效，请重新登录");
        assertEquals("待取货 待配送 配送中", tabs(hand));
    }
}
