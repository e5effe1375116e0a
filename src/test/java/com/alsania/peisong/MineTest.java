/*
 * Checks the statistics page, the Mine tab, the avatar, settings and the score screen of
 * MainActivity after a login, reading views once the server's figures have arrived. mineTab is the
 * common entry: it logs in, starts MainActivity and switches to the Mine tab. mineFragment then
 * finds that tab's fragment among those the activity holds. Some tests change the new_info reply
 * with SERVER.answer before the tab asks for it. Others answer pickers and result intents by hand
 * through Robolectric shadows.
 */
package com.alsania.peisong;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;

import com.alsania.peisong.ui.activity.AccountActivity;
import com.alsania.peisong.ui.activity.LoginActivity;
import com.alsania.peisong.ui.activity.MainActivity;
import com.alsania.peisong.ui.activity.PingFenDetailActivity;
import com.alsania.peisong.ui.activity.SettingActivity;
import com.alsania.peisong.ui.fragment.MineFragment;
import com.alsania.peisong.utils.SharedPreferencesUtil;
import com.alsania.peisong.utils.SharedPreferencesUtil2;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Statistics, the Mine tab, the avatar, settings and the score detail. */
public class MineTest extends AppTestBase {

    /**
     * Logs in before starting MainActivity, so that the tab's requests carry a ticket.
     */
    private MainActivity mineTab() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.linear_mine);
        return main;
    }

    /**
     * Searches the fragments MainActivity has added; it throws an AssertionError when the Mine tab
     * was never created.
     */
    private static Fragment mineFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f;
            }
        }
        throw new AssertionError("no Mine tab");
    }

    private static View mineView(MainActivity main) {
        return mineFragment(main).getView();
    }

    /**
     * The latest dialog must be a DatePickerDialog. The month argument counts from 1 while
     * DatePicker counts from 0, so 11 is passed as 10. Idling after the confirm runs what it
     * posted, so labels and reloads follow.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void statisticsFollowTheChosenRange() throws Exception {
        String ticket = login();
        // Walks order 101 through every step, so the rider has a completed order to count.
        for (String step : new String[]{"grab", "pick", "send", "complete"}) {
            post(step, ticketForm(ticket, "supply_id", "101"));
        }
        MainActivity main = start(MainActivity.class);
        click(main, R.id.linear_trade);
        waitFor(() -> "1".equals(text(main, R.id.tv_complete_count)));
        assertEquals("1", text(main, R.id.tv_self_count));

        click(main, R.id.ll_tongji_start_time);
        // A new start date changes the range, and the completed count becomes 3.
        pickDate(2026, 11, 1);
        assertEquals("2026-11-01", text(main, R.id.tv_tongji_start_time));
        waitFor(() -> "3".equals(text(main, R.id.tv_complete_count)));
        shot(main.getWindow().getDecorView(), "statistics");

        click(main, R.id.ll_tongji_end_time);
        pickDate(2026, 10, 1);
        // An end date before the start is refused with a toast.
        assertEquals("开始时间应该比结束时间早", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mineTabShowsTheRidersFigures() throws Exception {
        MainActivity main = mineTab();
        View mine = mineView(main);
        // The figures load after the tab opens, so the test waits on the total before reading the
        // rest.
        waitFor(() -> "11.50".equals(text(mine, R.id.tv_total)));
        assertEquals("张三", text(mine, R.id.tv_name));
        assertEquals("4.5", text(mine, R.id.tv_score));
        assertEquals(4.5f, ((RatingBar) mine.findViewById(R.id.rb_score)).getRating(), 0f);
        assertEquals("2", text(mine, R.id.tv_finish_total));
    }

    @Test
    public void aRiderWithNoScoreYetStillSeesTheirFigures() throws Exception {
        // An empty score string must not stop the other figures; the rating bar then shows 0.
        SERVER.answer("new_info", 200, "{\"errorCode\":0,\"errorMsg\":\"success\",\"result\":{\"finish_total\":2,"
                + "\"score_width\":0,\"level_count\":1,\"distance\":\"3.5\",\"initateKnight\":\"0\",\"total\":\"11.50\",\"score\":\"\"}}");
        View mine = mineView(mineTab());
        waitFor(() -> "11.50".equals(text(mine, R.id.tv_total)));
        assertEquals("2", text(mine, R.id.tv_finish_total));
        assertEquals(0f, ((RatingBar) mine.findViewById(R.id.rb_score)).getRating(), 0f);
    }

    @Test
    public void aLapsedSessionAnsweredAfterTheMineTabIsGoneOpensNothing() throws Exception {
        MainActivity main = mineTab();
        settle();
        // Clearing earlier starts means only what happens from here on is checked.
        shadowOf(main).clearNextStartedActivities();
        SERVER.answer("new_info", 401, "{\"code\":401,\"msg\":\"登录已过期，请重新登录\"}");
        click(main, R.id.linear_home);
        click(main, R.id.linear_mine); // shows the tab again, which asks for its figures
        awaitRequests();
        // The fragment is removed after its request went out and before the 401 reply is handled.
        // Settling then must start no activity, not even the login screen.
        main.getSupportFragmentManager().beginTransaction().remove(mineFragment(main)).commitNow();
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aNewAvatarIsUploadedShownAndReloadsTheMineTab() throws Exception {
        MainActivity main = mineTab();
        click(main, R.id.cd_account);
        // The account card opens AccountActivity for a result, and the test starts that screen
        // itself with the same intent.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), opened.intent.getComponent().getClassName());
        AccountActivity account = start(AccountActivity.class, opened.intent);

        click(account, R.id.re_head_account);
        ShadowActivity.IntentForResult picker = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Answers the picker with a solid red PNG, as a gallery would.
        shadowOf(account).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(account))));
        waitForToast("头像上传成功");
        String url = SharedPreferencesUtil.getInstance(account).getString("avatar");
        // The saved avatar URL points at SERVER.
        assertTrue(url.startsWith(SERVER.base()));

        account.onBackPressed();
        // Back reports updateAvatar as true. Forwarding that result to MainActivity makes the Mine
        // tab show the red picture.
        assertTrue(shadowOf(account).getResultIntent().getBooleanExtra("updateAvatar", false));
        shadowOf(main).receiveResult(opened.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        ImageView avatar = mineView(main).findViewById(R.id.avatar);
        // Red above 200 at the centre proves the uploaded picture is shown, not a default image.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && Color.red(centre(avatar)) > 200);
    }

    @Test
    public void avatarWithoutNetworkSaysSo() throws Exception {
        login();
        AccountActivity account = start(AccountActivity.class);
        ConnectivityManager cm = (ConnectivityManager) account.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the pick must toast no_network and leave no dialog showing.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(account, R.id.re_head_account);
        ShadowActivity.IntentForResult picker = shadowOf(account).getNextStartedActivityForResult();
        shadowOf(account).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(account))));
        assertEquals(account.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutFromSettingsClearsTheSessionAndOpensLogin() throws Exception {
        MainActivity main = mineTab();
        // isFirstStart lives in the second preferences store. Logout clears the token but must
        // leave this flag false.
        SharedPreferencesUtil2.getInstance(main).putBoolean("isFirstStart", false);
        click(main, R.id.iv_setting);
        SettingActivity settings = (SettingActivity) follow(main);
        shot(settings.getWindow().getDecorView(), "settings");
        click(settings, R.id.btn_setting_logout);
        assertTrue(settings.isFinishing());
        assertEquals("", SharedPreferencesUtil.getInstance(main).getString("token"));
        assertFalse(SharedPreferencesUtil2.getInstance(main).getBoolean("isFirstStart", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scoreButtonAndRowOpenTheScoreDetail() throws Exception {
        MainActivity main = mineTab();
        // The score button and the score row both open PingFenDetailActivity, and back closes it.
        click(main, R.id.btn_score);
        PingFenDetailActivity detail = (PingFenDetailActivity) follow(main);
        click(detail, R.id.iv_back);
        assertTrue(detail.isFinishing());
        click(main, R.id.ll_score);
        assertEquals(PingFenDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the middle pixel of the view's bitmap; the drawable must be a BitmapDrawable.
     */
    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Writes a 400 by 300 solid red PNG to the cache directory and returns the file, whose Uri is
     * used as a pick result.
     */
    private static File image(Context context) throws Exception {
        File file = new File(context.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
