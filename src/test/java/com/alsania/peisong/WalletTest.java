/*
 * Robolectric tests drive the wallet, bank-card, cash-out and FUDOU screens the way a user would.
 * Each test logs in, seeds server state with direct posts (earn, addCard), then opens screens,
 * taps views and reads texts, dialogs and toasts. Helpers find views by the words they show (tap,
 * exact), press the latest dialog's positive button (confirm), and replay the pause and resume a
 * screen gets when a child screen closes (comeBackTo). Each helper idles the main looper, so
 * posted work has run before the assertions. Seeding posts are always followed by comeBackTo or a
 * fresh start before the screen is read.
 */
package com.alsania.peisong;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alsania.peisong.ui.activity.AddBankActivity;
import com.alsania.peisong.ui.activity.BankInfoActivity;
import com.alsania.peisong.ui.activity.BankListActivity;
import com.alsania.peisong.ui.activity.CashOutActivity;
import com.alsania.peisong.ui.activity.MainActivity;
import com.alsania.peisong.ui.activity.MoneyListActivity;
import com.alsania.peisong.ui.activity.MyWalletActivity;
import com.alsania.peisong.ui.activity.WithdrawActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, bank cards, cash out and the FUDOU withdrawal. */
public class WalletTest extends AppTestBase {

    /** Delivers seed order 101: a 5.00 fee and an earning record. */
    private static void earn(String ticket) throws Exception {
        // Four separate posts with the same ticket and supply_id, sent in delivery order.
        for (String step : new String[]{"grab", "pick", "send", "complete"}) {
            post(step, ticketForm(ticket, "supply_id", "101"));
        }
    }

    private static void addCard(String ticket, String bank, String number) throws Exception {
        // This seeds the card on the server without the add-card screen. Screens later show the
        // bank plus the number's last four digits: 6222021234567890123 appears as 工商银行(0123).
        post("addBank", ticketForm(ticket, "bank_truename", "张三", "bank_name", bank, "bank_class_name", "湖滨支行",
                "bank_number", number, "bank_mobile", PHONE, "bank_type", "0"));
    }

    private static String balance(String ticket) throws Exception {
        // Reads the balance straight from result.money in the cash reply, so server-side checks
        // don't depend on any screen.
        return new JSONObject(post("cash", ticketForm(ticket))).getJSONObject("result").getString("money");
    }

    private static MyWalletActivity openWallet() throws Exception {
        // The cast relies on follow giving the screen that the last click started, which here is
        // the wallet card on the mine tab.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.linear_mine);
        click(main, R.id.cv_mywallet);
        return (MyWalletActivity) follow(main);
    }

    /** Back on a screen after the one it opened closes: Android pauses and resumes it. */
    private static void comeBackTo(Activity activity) {
        // Idling after the resume lets whatever the screen posts on resume finish before the test
        // reads it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the view showing exactly these words, or its clickable parent, as a finger would. */
    private static void tap(View root, String words) {
        View view = exact(root, words);
        assertTrue("no " + words + " on screen", view != null);
        // Climbs from the matched text to its first clickable ancestor, so a label inside a
        // clickable row or button still works. Some ancestor must be clickable.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View exact(View root, String words) {
        // Hidden subtrees are skipped whole, so text in a GONE or INVISIBLE view, such as an
        // empty-state layout, never matches.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the full text: a view showing 提现至招商银行(5678) does not match 招商银行(5678).
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(words)) {
            return root;
        }
        // Depth-first over the children in order. If the same words appear twice, the earlier one
        // in layout order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = exact(((ViewGroup) root).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AlertDialog dialog() {
        // This is the most recently shown dialog even after it is dismissed, which is why tests
        // can assert isShowing is false on it after confirming.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the latest dialog's positive button; returns the latest toast. */
    private static String confirm() {
        // The looper is idled so the button's handler, and any toast it raises, has run. If this
        // click shows no toast, the returned text is whatever toast came earlier.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static int rows(Activity activity, int list) {
        // Counts attached row views, not adapter items. The two match only while every item fits
        // on screen.
        return ((RecyclerView) activity.findViewById(list)).getChildCount();
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void walletShowsBalanceAndRecordsAndCashOutNeedsACard() throws Exception {
        String ticket = login();
        MyWalletActivity wallet = openWallet();
        View empty = wallet.findViewById(R.id.my_order_no_record);
        // Waiting on the empty-state view lets the first load land before the balance is read.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("0.00", text(wallet, R.id.tv_money));
        assertEquals("暂无记录", text(wallet, R.id.tv_empty));

        click(wallet, R.id.ll_cashout);
        assertEquals("您还未添加银行卡，不能提现", message());
        assertEquals("马上添加", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm();
        assertFalse(dialog().isShowing());
        // Accepting the no-card dialog closes it and starts the add-card screen.
        assertTrue(follow(wallet) instanceof AddBankActivity);

        earn(ticket);
        addCard(ticket, "工商银行", "6222021234567890123");
        // The earning and the card were seeded while the wallet was open. The resume makes it show
        // them, and waitFor polls until the 5.00 balance and one row appear.
        comeBackTo(wallet);
        waitFor(() -> "5.00".equals(text(wallet, R.id.tv_money)) && rows(wallet, R.id.rv_qianbao) == 1);
        assertEquals(View.GONE, empty.getVisibility());
        String record = screenText(wallet.findViewById(R.id.rv_qianbao));
        // The record must carry the seeded order's number, the 配送收入 type, the 审核成功 status and the
        // 5.00 amount.
        assertTrue(record, record.contains("订单号：20261215100101") && record.contains("配送收入")
                && record.contains("审核成功") && record.contains("5.00"));
        shot(decor(wallet), "wallet");

        settle();
        // Now that a card exists, the same button opens the cash-out screen instead of the no-card
        // dialog.
        click(wallet, R.id.ll_cashout);
        assertTrue(follow(wallet) instanceof CashOutActivity);
    }

    /** Fills the add-card form with a valid card (招商银行 6225880112345678). */
    private static void fillCard(AddBankActivity add) {
        type(add, R.id.et_name, "张三");
        type(add, R.id.et_bank_name, "招商银行");
        type(add, R.id.et_sub_bank, "杭州分行");
        type(add, R.id.et_bank_no, "6225880112345678");
        type(add, R.id.et_mobile, PHONE);
    }

    @Test
    public void cardIsAddedListedAndUnbound() throws Exception {
        login();
        MyWalletActivity wallet = openWallet();
        click(wallet, R.id.iv_mybank);
        BankListActivity list = (BankListActivity) follow(wallet);
        View empty = list.findViewById(R.id.my_order_no_record);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("银行卡", text(list, R.id.title_bar_title));
        assertEquals("暂无银行卡", text(list, R.id.tv_empty));

        click(list, R.id.title_bar_right_icon);
        AddBankActivity add = (AddBankActivity) follow(list);
        assertEquals("添加银行卡", text(add, R.id.title_bar_title));
        fillCard(add);
        shot(decor(add), "add-bank");
        // The button is found by its words, so the tap does not depend on its id.
        tap(decor(add), "保存");
        waitForToast("添加成功");
        // Saving closes the add screen. The list shows the new card only after it is resumed.
        assertTrue(add.isFinishing());

        comeBackTo(list);
        waitFor(() -> empty.getVisibility() == View.GONE && rows(list, R.id.rv_banklist) == 1);
        String card = screenText(list.findViewById(R.id.rv_banklist));
        // The exact row text: bank name, card type 储蓄卡 and the full number, each followed by a
        // newline.
        assertEquals("招商银行\n储蓄卡\n6225880112345678\n", card);
        shot(decor(list), "bank-list");

        tap(decor(list), "招商银行");
        BankInfoActivity info = (BankInfoActivity) follow(list);
        assertEquals("招商银行", text(info, R.id.tv_title));
        // The bank name and the sub-branch appear joined with no separator.
        assertEquals("招商银行杭州分行", text(info, R.id.bank_name));
        assertEquals("6225880112345678", text(info, R.id.bank_no));
        shot(decor(info), "bank-info");
        tap(decor(info), "解除绑定");
        assertEquals("确认解绑此银行卡？", message());
        confirm();
        waitForToast("解绑成功");
        assertFalse(dialog().isShowing());
        // Unbinding asks for confirmation, toasts and then closes the info screen. Below, the list
        // becomes empty again once resumed.
        assertTrue(info.isFinishing());

        comeBackTo(list);
        waitFor(() -> empty.getVisibility() == View.VISIBLE && rows(list, R.id.rv_banklist) == 0);
    }

    @Test
    public void cardScreensStayOpenWithoutACardOrAReplyBody() throws Exception {
        login();
        BankInfoActivity info = start(BankInfoActivity.class); // as its start method opens it
        // Without card data the screen shows this error text, and confirming the unbind must not
        // close it.
        assertEquals("银行卡数据错误", text(info, R.id.bank_name));
        tap(decor(info), "解除绑定");
        confirm();
        assertFalse(info.isFinishing());

        // addBank is made to answer 204 with no body, so the save gets a reply with nothing to
        // parse and the screen must stay open.
        SERVER.answer("addBank", 204, null);
        AddBankActivity add = start(AddBankActivity.class);
        fillCard(add);
        tap(decor(add), "保存");
        settle();
        assertFalse(add.isFinishing());
    }

    @Test
    public void cashOutToAChosenCardGoesUnderReviewAndIntoTheRecords() throws Exception {
        String ticket = login();
        earn(ticket);
        addCard(ticket, "工商银行", "6222021234567890123");
        addCard(ticket, "招商银行", "6225880112345678");
        CashOutActivity cash = start(CashOutActivity.class);
        // The first card added is the initial choice, shown as bank name plus last four digits.
        waitFor(() -> "5.00".equals(text(cash, R.id.cash_amount)) && "工商银行(0123)".equals(text(cash, R.id.tv_bank_name)));

        click(cash, R.id.layout_choose_bankcard);
        // The chooser is a dialog, so its views are searched from the dialog window's decor view,
        // not from the activity.
        View chooser = dialog().getWindow().getDecorView();
        assertTrue(screenText(chooser).contains("选择到账银行卡\n请留意各银行到账时间\n工商银行(0123)\n招商银行(5678)\n"));
        shot(chooser, "card-chooser");
        tap(chooser, "招商银行(5678)");
        assertFalse(dialog().isShowing());
        assertEquals("招商银行(5678)", text(cash, R.id.tv_bank_name));

        // 全部提现 copies the whole 5.00 balance into the amount field.
        tap(decor(cash), "全部提现");
        assertEquals("5.00", text(cash, R.id.et_money));
        shot(decor(cash), "cash-out");
        // Searching only inside the submit view keeps another view showing the same 提现 text from
        // being hit first.
        tap(cash.findViewById(R.id.withdraw_submit), "提现");
        assertEquals("确认提取此金额？", message());
        confirm();
        View review = cash.findViewById(R.id.withdraw_shenhe);
        waitFor(() -> review.getVisibility() == View.VISIBLE);
        assertEquals("招商银行(5678)", text(cash, R.id.bank_no));
        // Compared as a float, so both 5.0 and 5.00 pass.
        assertEquals(5.0f, Float.parseFloat(text(cash, R.id.cash_out_money)), 0f);
        // The server balance is already 0.00 at submission, while the withdrawal is still under
        // review.
        assertEquals("0.00", balance(ticket));
        shot(decor(cash), "review");

        click(cash, R.id.title_bar_right_text);
        MoneyListActivity records = (MoneyListActivity) follow(cash);
        // Two records are expected, the seeded earning and this withdrawal, with the withdrawal as
        // row 0, the newest.
        waitFor(() -> rows(records, R.id.rv_qianbao) == 2);
        String newest = screenText(((RecyclerView) records.findViewById(R.id.rv_qianbao)).getChildAt(0));
        assertTrue(newest, newest.contains("提现至招商银行(5678)") && newest.contains("审核中") && newest.contains("5.00"));
        shot(decor(records), "money-list");
    }

    @Test
    public void fudouWithdrawalIsCappedSubmittedAndStopsAtZero() throws Exception {
        login();
        WithdrawActivity withdraw = start(WithdrawActivity.class); // nothing opens it: an explicit Intent
        waitFor(() -> "100".equals(text(withdraw, R.id.tv_usableSupply)));

        // Both 150 and 12345678901 (above the int maximum 2147483647) leave the field capped at
        // the usable 100.
        type(withdraw, R.id.ex_withdraw, "150");
        assertEquals("100", text(withdraw, R.id.ex_withdraw));
        type(withdraw, R.id.ex_withdraw, "12345678901");
        assertEquals("100", text(withdraw, R.id.ex_withdraw));
        shot(decor(withdraw), "withdraw");

        click(withdraw, R.id.btn_fuli_withdraw_submit);
        waitForToast("提现成功");
        // A successful submit brings the usable amount shown down to 0.
        waitFor(() -> "0".equals(text(withdraw, R.id.tv_usableSupply)));
        click(withdraw, R.id.btn_fuli_withdraw_submit);
        // The toast is read right after the click, without waitFor, so the zero check happens on
        // the screen before any reply.
        assertEquals("无可提现福豆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addBankChecksEachFieldInOrderAndShowsTheServerRefusal() throws Exception {
        login();
        AddBankActivity add = start(AddBankActivity.class);
        Object[][] steps = { // the message 保存 shows, then the field filled in to get past it
                {"请输入银行开户名", R.id.et_name, "张三"},
                {"请选择开户银行", R.id.et_bank_name, "招商银行"},
                {"请输入开户支行", R.id.et_sub_bank, "杭州分行"},
                {"请输入银行卡号", R.id.et_bank_no, "622588011234567"},
                {"请输入正确的银行卡号", R.id.et_bank_no, "6225880112345678"},
                {"请输入预留手机号码", R.id.et_mobile, "1380013800"},
                {"请输入正确的手机号码", R.id.et_mobile, "138 0013 8000"},
        };
        // Each round taps save, expects the message for the first missing or bad field, and then
        // fixes only that field. The row order therefore pins the screen's check order. For
        // example, the 15-digit 622588011234567 gets past the empty-number check but fails the
        // format check, and the 10-digit phone fails the same way.
        for (Object[] step : steps) {
            tap(decor(add), "保存");
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
            type(add, (Integer) step[1], (String) step[2]);
        }
        // Eleven digits with blanks pass the app's length check; the server wants digits only.
        tap(decor(add), "保存");
        // Eight toasts: the seven local refusals plus the server's reply, which arrives later and
        // shows the same text.
        waitFor(() -> ShadowToast.shownToastCount() == steps.length + 1);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void cashOutChecksCardThenAmountInOrder() throws Exception {
        String ticket = login();
        CashOutActivity cash = start(CashOutActivity.class);
        settle();
        tap(decor(cash), "全部提现");
        // With a zero balance, 全部提现 refuses with a toast instead of filling the field.
        assertEquals("提现金额不足", ShadowToast.getTextOfLatestToast());
        View submit = cash.findViewById(R.id.withdraw_submit);
        tap(submit, "提现");
        // The checks run only after the confirmation dialog is accepted, and confirm returns the
        // toast they raise. The card is checked before the amount.
        assertEquals("请添加并选择到账银行卡", confirm());

        earn(ticket);
        addCard(ticket, "工商银行", "6222021234567890123");
        comeBackTo(cash);
        waitFor(() -> "工商银行(0123)".equals(text(cash, R.id.tv_bank_name)));
        tap(submit, "提现");
        assertEquals("请输入提现金额", confirm());
        type(cash, R.id.et_money, "0");
        tap(submit, "提现");
        assertEquals("提现金额不能小于0", confirm());
        // A lone dot is refused like zero.
        type(cash, R.id.et_money, ".");
        tap(submit, "提现");
        assertEquals("提现金额不能小于0", confirm());
        // None of the refused attempts reached the balance, so it stays at 5.00.
        assertEquals("5.00", balance(ticket));
    }

    @Test
    public void cashOutAboveTheBalanceIsRefusedWithTheServerReason() throws Exception {
        String ticket = login();
        earn(ticket);
        addCard(ticket, "工商银行", "6222021234567890123");
        CashOutActivity cash = start(CashOutActivity.class);
        // Waits for a chosen card too, since submit checks the card before the amount.
        waitFor(() -> "5.00".equals(text(cash, R.id.cash_amount)) && !text(cash, R.id.tv_bank_name).isEmpty());
        // One cent over the 5.00 balance. This passes the screen's own checks, so the refusal
        // comes from the server.
        type(cash, R.id.et_money, "5.01");
        tap(cash.findViewById(R.id.withdraw_submit), "提现");
        confirm();
        // String.valueOf turns a still-missing toast (null) into text while polling. contains
        // allows extra text around the server's reason.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("提现金额不能大于可提现余额"));
        assertFalse(dialog().isShowing());
        assertEquals(View.GONE, cash.findViewById(R.id.withdraw_shenhe).getVisibility());
        assertEquals("5.00", balance(ticket));
    }
}
