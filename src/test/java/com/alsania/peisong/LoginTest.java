/*
 * Drives the login, register and password-reset screens through Robolectric against SERVER. Each
 * test starts a screen, types into its fields, taps buttons and waits for toasts. It then checks
 * the stored token, the activity result and, through direct posts, what the server now accepts.
 * Screens open each other for a result, so a test takes the started screen with follow and hands
 * its result back with receiveResult, as the opening screen would get it. The code the server sent
 * is read back with lastSmsCode, so a real code can be typed.
 */
package com.alsania.peisong;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alsania.peisong.Model.UserInfo;
import com.alsania.peisong.ui.activity.ForgetPasswordActivity;
import com.alsania.peisong.ui.activity.LoginActivity;
import com.alsania.peisong.ui.activity.LoginActivity2;
import com.alsania.peisong.ui.activity.LoginActivity3;
import com.alsania.peisong.ui.activity.RegisterActivity;
import com.alsania.peisong.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS login, password login, register and forgot password, and the checks of each. */
public class LoginTest extends AppTestBase {
    private static final String NEW_PHONE = "13700001111";
    /**
     * One constant serves several screens, because their layouts use the same ids for the
     * get-code, login, reset and register buttons.
     */
    private static final int GET_CODE = R.id.get_sms_code, LOGIN = R.id.btn_login, RESET = R.id.btn_reset, REGISTER = R.id.btn_register;

    /**
     * The session token as the app stores it. Tests compare it with the login ticket, and expect
     * an empty string when no login succeeded.
     */
    private static String token() {
        return SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getString("token");
    }

    /**
     * Draws the view into a bitmap of its current size, so two renderings can be compared pixel by
     * pixel with sameAs. The view must already be laid out, since createBitmap throws on a zero
     * width or height.
     */
    private static Bitmap look(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Posts a login straight to SERVER, past the screens, to learn which password the server now
     * takes. The reply is parsed so that errorCode, errorMsg and result can be read.
     */
    private static JSONObject loginReply(String phone, String pwd) throws Exception {
        return new JSONObject(post("login", "phone=" + phone + "&pwd=" + pwd + "&client=2"));
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every delayed task due in
     * that span, such as the countdown's ticks.
     */
    private static void idle(int seconds) { shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds)); }

    private static boolean enabled(Activity a, int id) { return a.findViewById(id).isEnabled(); }

    private static CheckBox agree(Activity a) { return a.findViewById(R.id.cb_agree); }

    /** Taps the view and returns the toast it shows at once. */
    private static String toastOf(Activity a, int id) {
        // Clearing first means a tap that shows no toast yields the text "null" through
        // String.valueOf, not a toast left by an earlier step.
        ShadowToast.reset();
        click(a, id);
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** With the agreement unticked the tap opens the privacy dialog; 同意 only ticks the box. */
    private static void agreeInDialog(Activity a, int button, String shotName) throws Exception {
        click(a, button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户协议和隐私政策", shadowOf(dialog).getTitle());
        shot(dialog.getWindow().getDecorView(), shotName);
        // The positive button only ticks the box and closes the dialog. The screen stays open and
        // sends nothing, so callers tap their button again to do the real request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(agree(a).isChecked());
        assertFalse(a.isFinishing());
    }

    /** A successful login returns RESULT_OK with the rider under "_info" and keeps its ticket. */
    private static void assertLoggedIn(Activity login) {
        assertTrue(login.isFinishing());
        assertEquals(RESULT_OK, shadowOf(login).getResultCode());
        // The user travels as a Serializable under "_info". Its phone must be PHONE, and its
        // ticket must equal the token the screen saved.
        UserInfo user = (UserInfo) shadowOf(login).getResultIntent().getSerializableExtra("_info");
        assertEquals(PHONE, user.getUser().getPhone());
        assertFalse(token().isEmpty());
        assertEquals(user.getTicket(), token());
    }

    @Test
    public void smsLoginFromTheGateSavesTheTokenAndClosesTheGate() throws Exception {
        LoginActivity gate = start(LoginActivity.class);
        // The gate's login button opens the SMS login screen for a result.
        click(gate, LOGIN);
        Activity sms = follow(gate);
        assertTrue(sms instanceof LoginActivity3);

        type(sms, R.id.ex_phone, PHONE);
        click(sms, GET_CODE);
        // Right after the tap the get-code button is already disabled and counting down from 60
        // seconds.
        assertFalse(enabled(sms, GET_CODE));
        assertEquals("60秒后重新发送", text(sms, GET_CODE));
        waitForToast("验证码发送成功");
        type(sms, R.id.ex_autocode, SERVER.lastSmsCode(PHONE));
        shot(sms.getWindow().getDecorView(), "sms-login-filled");
        // The box is unticked, so this first tap only shows the agreement dialog.
        agreeInDialog(sms, LOGIN, "agreement-dialog");

        click(sms, LOGIN);
        waitForToast("登录成功");
        assertLoggedIn(sms);
        // Hands the SMS screen's result to the gate as the framework would; an OK result makes the
        // gate finish too.
        shadowOf(gate).receiveResult(sms.getIntent(), RESULT_OK, shadowOf(sms).getResultIntent());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void passwordLoginOpensFromSmsLoginAndHandsItsResultBack() throws Exception {
        LoginActivity3 sms = start(LoginActivity3.class);
        // Opening password login and leaving through its SMS link cancels it, and a cancelled
        // result leaves the SMS screen open.
        click(sms, R.id.tv_pwd_login);
        Activity pwd = follow(sms);
        assertTrue(pwd instanceof LoginActivity2);
        click(pwd, R.id.tv_sms_login);
        assertTrue(pwd.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(pwd).getResultCode());
        shadowOf(sms).receiveResult(pwd.getIntent(), RESULT_CANCELED, null);
        assertFalse(sms.isFinishing());

        click(sms, R.id.tv_pwd_login);
        pwd = follow(sms);
        assertFalse(enabled(pwd, LOGIN));
        // With an 11-digit PHONE the loop tries 10, 12 and 11 digits; the login button is enabled
        // only at exactly 11.
        for (String account : new String[] {PHONE.substring(1), PHONE + "0", PHONE}) {
            type(pwd, R.id.ex_account, account);
            assertEquals(account.length() == 11, enabled(pwd, LOGIN));
        }
        type(pwd, R.id.ex_password, PASSWORD);
        // The eye toggle switches the field to HideReturnsTransformationMethod, which shows the
        // password as plain text.
        click(pwd, R.id.togglePwd);
        assertTrue(((TextView) pwd.findViewById(R.id.ex_password)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // Ticking the box directly skips the agreement dialog.
        agree(pwd).setChecked(true);
        shot(pwd.getWindow().getDecorView(), "password-login-filled");

        click(pwd, LOGIN);
        waitForToast("登录成功");
        assertLoggedIn(pwd);
        // Forwarding OK makes the SMS screen finish with OK as well, which passes the login on to
        // whatever opened it.
        shadowOf(sms).receiveResult(pwd.getIntent(), RESULT_OK, shadowOf(pwd).getResultIntent());
        assertTrue(sms.isFinishing());
        assertEquals(RESULT_OK, shadowOf(sms).getResultCode());
    }

    @Test
    public void registeringFromTheGateLetsTheNewRiderLogIn() throws Exception {
        LoginActivity gate = start(LoginActivity.class);
        click(gate, R.id.login_register);
        Activity reg = follow(gate);
        assertTrue(reg instanceof RegisterActivity);
        assertFalse(enabled(reg, REGISTER));
        // The register button is enabled by the phone alone; password and name are checked only
        // when it is tapped.
        type(reg, R.id.ex_phone, NEW_PHONE);
        assertTrue(enabled(reg, REGISTER));
        type(reg, R.id.ex_password, "abc123");
        type(reg, R.id.ex_name, "王小明");
        shot(reg.getWindow().getDecorView(), "register-filled");
        agreeInDialog(reg, REGISTER, "register-agreement");

        click(reg, REGISTER);
        waitForToast("注册成功,请等待官方客服审核......");
        // Registering closes only the register screen and leaves the gate. The direct login then
        // proves that the account and its name were stored.
        assertTrue(reg.isFinishing());
        assertFalse(gate.isFinishing());
        JSONObject login = loginReply(NEW_PHONE, "abc123");
        assertEquals(0, login.getInt("errorCode"));
        assertEquals("王小明", login.getJSONObject("result").getJSONObject("user").getString("name"));
    }

    @Test
    public void forgotPasswordLocksGetCodeForAMinuteAndTheNewPasswordLogsIn() throws Exception {
        LoginActivity2 pwd = start(LoginActivity2.class);
        click(pwd, R.id.forget_password);
        Activity forget = follow(pwd);
        assertTrue(forget instanceof ForgetPasswordActivity);

        type(forget, R.id.ex_phone, PHONE);
        // The get-code button as drawn before the countdown, to compare with how it looks once the
        // countdown ends.
        Bitmap before = look(forget.findViewById(GET_CODE));
        click(forget, GET_CODE);
        waitForToast("验证码发送成功");
        // Five simulated seconds after the tap, the label shows 54 to 56 seconds left, which
        // allows for small timing slack in the ticks.
        idle(5);
        assertFalse(enabled(forget, GET_CODE));
        assertTrue(text(forget, GET_CODE).matches("5[4-6]秒后重新发送"));
        // each simulated tick lands a few ms late, so allow a second beyond the 60
        idle(56);
        // 5 + 56 = 61 seconds have now passed, so the 60-second lock is over and the button is
        // back.
        assertTrue(enabled(forget, GET_CODE));
        assertTrue("获取验证码 looks as before the countdown", look(forget.findViewById(GET_CODE)).sameAs(before));

        type(forget, R.id.ex_autocode, SERVER.lastSmsCode(PHONE));
        type(forget, R.id.ex_new_password, "new888");
        type(forget, R.id.ex_asure_new_password, "new888");
        shot(forget.getWindow().getDecorView(), "reset-filled");
        click(forget, RESET);
        waitForToast("新密码设置成功，请使用新密码登录");
        assertTrue(forget.isFinishing());
        // The new password logs in and the old one is now refused.
        assertEquals(0, loginReply(PHONE, "new888").getInt("errorCode"));
        assertEquals("账号或密码错误", loginReply(PHONE, PASSWORD).getString("errorMsg"));
    }

    @Test
    public void smsLoginChecksItsFieldsInOrderAndToastsTheServersRefusals() throws Exception {
        LoginActivity3 sms = start(LoginActivity3.class);
        // The checks run in this order: empty phone, phone format, then code. With nothing typed,
        // the first toast asks for the phone.
        assertEquals("请输入手机号", toastOf(sms, LOGIN));
        // Dropping one digit makes the phone too short. Get-code stays enabled after its format
        // toast, so no countdown started.
        type(sms, R.id.ex_phone, PHONE.substring(1));
        assertEquals("请输入正确的手机号码", toastOf(sms, GET_CODE));
        assertTrue(enabled(sms, GET_CODE));
        assertFalse(enabled(sms, LOGIN)); // the code's own check behind the grey button:
        assertEquals("请输入正确的手机号码", toastOf(sms, LOGIN));
        type(sms, R.id.ex_phone, PHONE);
        assertEquals("请输入短信验证码", toastOf(sms, LOGIN));

        // The server refuses to send a code to a number with no account.
        type(sms, R.id.ex_phone, NEW_PHONE);
        click(sms, GET_CODE);
        waitForToast("该手机号未注册");
        type(sms, R.id.ex_phone, PHONE);
        type(sms, R.id.ex_autocode, "000000"); // no code was sent to this phone
        agree(sms).setChecked(true);
        click(sms, LOGIN);
        waitForToast("验证码错误");
        // Neither refusal closes the screen or stores a token.
        assertFalse(sms.isFinishing());
        assertEquals("", token());

        SERVER.answer("auth/zk/sms/login", 200, "{\"code\":400,\"msg\":\"验证码已过期\"}"); // a refusal sent as HTTP 200
        ShadowToast.reset();
        click(sms, LOGIN);
        // Waits for the first toast, then settles the remaining work so that a second toast, such
        // as a success one, would also be counted. A count of exactly one means only the refusal's
        // msg was shown.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("验证码已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(sms.isFinishing());
        assertEquals("", token());
    }

    @Test
    public void passwordLoginChecksItsFieldsInOrderAndToastsAWrongPassword() {
        LoginActivity2 pwd = start(LoginActivity2.class);
        assertFalse(enabled(pwd, LOGIN)); // the first and third checks sit behind the grey button
        assertEquals("请输入账号", toastOf(pwd, LOGIN));
        type(pwd, R.id.ex_account, PHONE);
        assertEquals("请输入密码", toastOf(pwd, LOGIN));
        type(pwd, R.id.ex_password, "654321");
        // With both fields filled, a 10-digit account reaches the third check, the phone format.
        type(pwd, R.id.ex_account, PHONE.substring(1));
        assertEquals("账号错误，请输入手机号码", toastOf(pwd, LOGIN));

        type(pwd, R.id.ex_account, PHONE);
        // The box is still unticked, so this tap opens the agreement dialog. Its negative button
        // closes the dialog and leaves the box unticked.
        click(pwd, LOGIN);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(agree(pwd).isChecked());
        agree(pwd).setChecked(true);
        // Once the box is ticked, the server refuses 654321 as the password, and the screen stays
        // open with no token.
        click(pwd, LOGIN);
        waitForToast("账号或密码错误");
        assertFalse(pwd.isFinishing());
        assertEquals("", token());
    }

    @Test
    public void registerChecksItsFieldsInOrderAndRefusesAUsedPhone() {
        RegisterActivity reg = start(RegisterActivity.class);
        // The checks run in this order: empty password, empty name, password length. So "12345" is
        // reported as too short only once a name is typed.
        type(reg, R.id.ex_phone, PHONE);
        assertEquals("请输入密码", toastOf(reg, REGISTER));
        type(reg, R.id.ex_password, "12345");
        assertEquals("请输入真实姓名", toastOf(reg, REGISTER));
        type(reg, R.id.ex_name, "张三");
        assertEquals("密码最少6位数", toastOf(reg, REGISTER));
        type(reg, R.id.ex_password, "123456");
        agree(reg).setChecked(true);
        // PHONE already has an account, so the server refuses it and the screen stays open.
        click(reg, REGISTER);
        waitForToast("该手机号已注册");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void resetChecksItsFieldsInOrderAndToastsAWrongCode() throws Exception {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        // A 10-digit phone keeps reset disabled, while get-code still toasts its own format check.
        type(forget, R.id.ex_phone, PHONE.substring(1));
        assertFalse(enabled(forget, RESET));
        assertEquals("请输入正确的手机号码", toastOf(forget, GET_CODE));
        assertTrue(enabled(forget, GET_CODE));
        type(forget, R.id.ex_phone, PHONE);
        assertTrue(enabled(forget, RESET));
        // Reset checks run in this order: empty new password, its length, empty confirmation, its
        // length, empty code, then the match.
        assertEquals("请输入新密码", toastOf(forget, RESET));
        type(forget, R.id.ex_new_password, "new88");
        assertEquals("新密码最少6位数", toastOf(forget, RESET));
        type(forget, R.id.ex_new_password, "new888");
        assertEquals("请输入确认的新密码", toastOf(forget, RESET));
        type(forget, R.id.ex_asure_new_password, "new88");
        assertEquals("确认的新密码最少6位数", toastOf(forget, RESET));
        // "new889" passes both length checks, so the mismatch is reported only after a code is
        // typed.
        type(forget, R.id.ex_asure_new_password, "new889");
        assertEquals("请输入短信验证码", toastOf(forget, RESET));
        type(forget, R.id.ex_autocode, "000000"); // no code was sent
        assertEquals("两次输入的密码不一致", toastOf(forget, RESET));

        // With every field consistent only the server can refuse, and it does because no code was
        // sent.
        type(forget, R.id.ex_asure_new_password, "new888");
        shot(forget.getWindow().getDecorView(), "reset-wrong-code");
        click(forget, RESET);
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());
    }
}
