/*
 * Base class for the app's Robolectric tests. It points the app at a DeliveryServer, gives the
 * app's HTTP client a one-thread pool, and offers helpers to drive screens and wait on replies.
 * The server and the client field are static, so all test classes share them; resetServer runs
 * before each test and dropRequests after it, so server data and in-flight replies don't leak into
 * the next test. waitFor polls a condition while advancing the main looper, settle waits until
 * both the pool and the looper are empty, and awaitRequests waits on the pool alone.
 */
package com.alsania.peisong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsania.peisong.Model.UserInfo;
import com.alsania.peisong.http.AsyncHttpUtils;
import com.alsania.peisong.ui.account.AccountCenter;

import com.loopj.android.http.AsyncHttpClient;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.DeliveryServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server, started once on a free port and
 * reset before each test. The app reaches it through the peisong.server setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "123456";
    /**
     * Static, so the server is started when the class loads and shared by every subclass and test
     * in the run.
     */
    protected static final DeliveryServer SERVER = DeliveryServer.start(0);

    /**
     * Reflective handle to the private static field asyncHttpClient in AsyncHttpUtils; get(null)
     * and set(null, …) work because the field is static.
     */
    private static final Field CLIENT;

    static {
        // Set in the static block, so it is in place before any test starts an activity.
        System.setProperty("peisong.server", SERVER.base());
        try {
            CLIENT = AsyncHttpUtils.class.getDeclaredField("asyncHttpClient");
            CLIENT.setAccessible(true);
            // The client the app already holds is switched to one thread here; dropRequests does
            // the same for every later replacement.
            singleThreaded((AsyncHttpClient) CLIENT.get(null));
        } catch (ReflectiveOperationException e) {
            // If the field is renamed or missing, the class fails to initialise and every subclass
            // test errors out.
            throw new IllegalStateException(e);
        }
    }

    /**
     * android-async-http 1.4.9 shares one HttpContext between concurrent requests, so one
     * request can pick up another's released connection ("Connection has been shut down").
     * One request at a time keeps the tests from failing on that race.
     */
    private static void singleThreaded(AsyncHttpClient client) {
        // Core and maximum size are both 1 and the queue is unbounded, so further requests wait in
        // FIFO order instead of being rejected.
        client.setThreadPool(new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>()));
    }

    /** The pool of the app's client, as singleThreaded set it. */
    private static ThreadPoolExecutor pool() throws Exception {
        // The cast holds because singleThreaded installed a ThreadPoolExecutor on every client
        // this class hands the app.
        return (ThreadPoolExecutor) ((AsyncHttpClient) CLIENT.get(null)).getThreadPool();
    }

    /**
     * Runs the main looper until no request is queued or running and no reply waits to be
     * handled, for replies that change nothing a test could wait for.
     */
    protected static void settle() throws Exception {
        ThreadPoolExecutor pool = pool();
        // All three checks run every round, because a reply handled on the looper can queue a new
        // request.
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(getMainLooper()).isIdle());
    }

    /** Waits until no request is queued or running, leaving their replies unhandled on the main looper. */
    protected static void awaitRequests() throws Exception {
        ThreadPoolExecutor pool = pool();
        long end = System.currentTimeMillis() + 10_000;
        // The main looper is not run here, so replies stay posted until the test idles it, which
        // lets a test look at the screen between a reply arriving and being handled.
        while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("requests still running after 10 s");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Cancels every request of the finished test and lets the app client's pool run dry, so no
     * reply reaches the next test; then gives the app a new client, as destroy() leaves none.
     */
    @After
    public void dropRequests() throws Exception {
        // The pool is taken before destroy(), because pool() reads the client that destroy() takes
        // away.
        ExecutorService pool = pool();
        AsyncHttpUtils.destroy();
        // shutdown() still runs tasks that are already queued, so awaitTermination waits for every
        // started or waiting request to end.
        pool.shutdown();
        if (!pool.awaitTermination(10, TimeUnit.SECONDS)) {
            fail("requests still running 10 s after the test");
        }
        AsyncHttpClient client = new AsyncHttpClient();
        singleThreaded(client);
        // The new client goes straight into the static field, so the next test's pool() finds a
        // single-thread ThreadPoolExecutor again.
        CLIENT.set(null, client);
    }

    @Before
    public void resetServer() {
        // The server is shared across tests, so its state is put back before each one.
        SERVER.reset();
        // Android creates the manifest's providers at start; Robolectric's runner does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Logs the seed rider in on the server and keeps the session as the app's login does. */
    protected static String login() throws Exception {
        String body = post("login", "phone=" + PHONE + "&pwd=" + PASSWORD + "&client=android");
        // The reply's "result" object is turned back into JSON text and parsed by
        // UserInfo.objectFromData.
        UserInfo user = UserInfo.objectFromData(new JSONObject(body).getJSONObject("result").toString());
        AccountCenter.saveUserInfo(RuntimeEnvironment.getApplication(), user);
        // The ticket is what ticketForm puts first in later requests.
        return user.getTicket();
    }

    /** A D request straight to the server, for setting up state the test does not exercise. */
    protected static String post(String action, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.base() + "/appapi.php?c=Deliver&a=" + action).openConnection();
        // setDoOutput makes HttpURLConnection send a POST carrying the form body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Error statuses (400 and up) are read from the error stream, so their body comes back as
        // a string and not as an IOException.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Appends name/value pairs after the ticket, URL-encoding only the values: ticketForm("t",
     * "supply_id", "101") gives "ticket=t&supply_id=101". An odd number of pairs throws on pairs[i
     * + 1].
     */
    protected static String ticketForm(String ticket, String... pairs) throws Exception {
        StringBuilder sb = new StringBuilder("ticket=" + ticket);
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Runs the main looper until the condition holds, letting replies from the server arrive. The
     * looper clock moves on with the real one, so delayed work (Picasso's batches) runs too.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 10 ms, then sleeps 10 ms of real time, so replies
            // from the pool thread have time to be posted.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 10 s");
    }

    protected static void waitForToast(String text) {
        // String.valueOf turns "no toast yet" (null) into "null", so the comparison never throws.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle that
        // follows runs whatever those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /** Starts the activity the given one started last, as Android would. */
    protected static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the one started before it.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail(from.getClass().getSimpleName() + " started nothing");
        }
        // The intent needs an explicit component; it is passed on whole, so its extras reach the
        // started activity.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly; no key events or input connection are involved.
     */
    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Work the click posted runs before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** The first visible TextView under root whose text holds the given words. */
    protected static TextView findText(View root, String words) {
        // A view that is not VISIBLE hides its whole subtree; the search is depth first and
        // returns the first match in child order.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(words)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every visible text under the view, for asserting what a screen shows. */
    protected static String screenText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // TextView subclasses such as Button and EditText are included, each followed by a
            // newline, in depth-first order.
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** With -Dshots=DIR, saves what the view draws as DIR/name.png, to look at a screen by eye. */
    protected static void shot(View view, String name) throws Exception {
        String dir = System.getProperty("shots");
        // Without the property nothing is drawn or written.
        if (dir == null) {
            return;
        }
        new File(dir).mkdirs();
        // The view must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(dir + "/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
