/*
 * Drives the app's entry screens end to end: the splash's privacy dialog and its agreement links,
 * the login gate MainActivity opens when no one is logged in, and the bottom tabs with the double
 * back press. Each test starts activities through AppTestBase.start and follows the intents they
 * fire. Preferences saved by one step, such as an accepted dialog, are seen by the next start
 * within the same test.
 */
package com.alsania.peisong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.alsania.peisong.ui.activity.LoginActivity;
import com.alsania.peisong.ui.activity.MainActivity;
import com.alsania.peisong.ui.activity.SplashActivity;
import com.alsania.peisong.ui.activity.WebViewActivity;
import com.alsania.peisong.utils.Urls;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start, the login gate, the agreement pages and the main tabs. */
public class FirstStartTest extends AppTestBase {

    private AlertDialog splashDialog(Activity splash) {
        // Moves the looper clock on 1.1 s so work the splash posted with a delay runs, then takes
        // whatever dialog was shown last.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void acceptingThePrivacyDialogOpensMainAndIsNotAskedAgain() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        AlertDialog dialog = splashDialog(splash);
        assertTrue(dialog.isShowing());
        shot(dialog.getWindow().getDecorView(), "privacy");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting starts MainActivity and finishes the splash.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The acceptance is remembered, so this second start goes straight to MainActivity after
        // the same delay, with no dialog.
        SplashActivity again = start(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningClosesTheAppAndTheDialogComesBack() {
        SplashActivity splash = start(SplashActivity.class);
        // Declining finishes the splash and starts nothing.
        splashDialog(splash).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The refusal is not remembered, so a new start shows the dialog again.
        AlertDialog again = splashDialog(start(SplashActivity.class));
        assertTrue(again.isShowing());
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        TextView message = findText(splashDialog(splash).getWindow().getDecorView(), "《隐私政策》");
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The second ClickableSpan in the message is the one expected to open the privacy policy
        // page.
        links[1].onClick(message);
        Activity page = follow(splash);
        assertTrue(page instanceof WebViewActivity);
        assertEquals("隐私政策", text(page, R.id.tv_title));
        // The page's WebView must have loaded Urls.YINSI.
        assertEquals(Urls.YINSI, shadowOf(((WebViewActivity) page).<WebView>findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void mainWithoutLoginOpensTheLoginGateWhoseBackClosesTheApp() throws Exception {
        MainActivity main = start(MainActivity.class);
        // With no saved session, MainActivity opens LoginActivity for a result instead of showing
        // its tabs.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity gate = start(LoginActivity.class, next);
        shot(gate.getWindow().getDecorView(), "login-gate");
        gate.onBackPressed();
        assertTrue(gate.isFinishing());
        // The gate's finish after back reaches MainActivity as RESULT_OK, and MainActivity then
        // finishes too, which closes the app.
        shadowOf(main).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabsSwapAndBackTwiceExits() throws Exception {
        // login() saves a session first, so MainActivity shows its tabs and skips the gate.
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.linear_trade);
        // Fragments are reached by index, so this relies on the tabs being added in the order
        // home, trade, mine.
        assertTrue(main.getSupportFragmentManager().getFragments().get(1).isVisible());
        click(main, R.id.linear_mine);
        assertTrue(main.getSupportFragmentManager().getFragments().get(2).isVisible());
        shot(main.getWindow().getDecorView(), "mine-tab");
        // The first back press only shows the press_again_to_quit toast; the second one finishes.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
