/*
 * Robolectric tests for SDKCore, driven through the Downjoy dialogs and a GameServer on a free
 * local port. setUp starts a fresh server, points gamepay.server at it and builds a plain
 * Activity. It then inits the core with an exit strategy that counts its calls in exits. tearDown
 * destroys the core and stops the server. Work is posted to the main looper and HTTP answers
 * arrive later, so tests idle the looper or poll with await before asserting. press clicks the
 * button of the most recent AlertDialog.
 */
package com.dratedex.sdk;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.downjoy.Downjoy;
import com.dratedex.middleware.Null;
import com.dratedex.middleware.Order;
import com.dratedex.middleware.PlayerInfo;
import com.dratedex.middleware.Response;
import com.dratedex.sdk.util.SDKTools;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKCoreTest {

    /** Keeps what a Response was given. */
    static class Result<T> implements Response<T> {
        /**
         * Both fields are volatile so that await's polling sees what a callback wrote.
         */
        volatile T success;
        volatile String failure;

        public void onSuccess(T result) { success = result; }

        public void onFailure(String message) { failure = message; }
    }

    /**
     * Each test's setUp inits this core and tearDown destroys it; some tests call init again
     * partway through.
     */
    private final SDKCore core = SDKCore.getInstance();
    private GameServer server;
    private Activity activity;
    private int exits;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so lastQuery starts out null in every test.
        server = new GameServer(0);
        System.setProperty("gamepay.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        core.init(activity, "appkey");
        core.setExitStrategy(() -> exits++);
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        core.onActivityDestroy();
        server.stop();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and idles the looper each round so posted callbacks and HTTP answers
        // are delivered; after 10 s the final assertTrue fails the test.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void press(int button) {
        // The first idle lets a dialog posted earlier appear before its button is looked up; the
        // second runs whatever the click posts.
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static Order order() {
        Order order = new Order();
        order.setUid("u1");
        order.setOrderID("7");
        // 650 cents shows as 6.5 in the payment dialog; the product name mixes a space and
        // non-ASCII text so that the encoding checks cover both.
        order.setMoney("650");
        order.setProductId("p1");
        order.setProductName("金币 x");
        order.setGameName("游戏");
        order.setRoleId("r1");
        order.setSign("s1");
        return order;
    }

    private Result<String> login(String name) {
        Result<String> result = new Result<>();
        core.login(result);
        // After the idle the Downjoy login dialog is up, and the name goes into its EditText,
        // android.R.id.edit; the result fills only after the server check.
        shadowOf(getMainLooper()).idle();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.edit)).setText(name);
        press(BUTTON_POSITIVE);
        return result;
    }

    private String loggedIn() throws Exception {
        Result<String> result = login("alice");
        await(() -> result.success != null);
        // success holds the server's JSON answer, which echoes the puid.
        return new JSONObject(result.success).getString("puid");
    }

    /** Pays order() and waits for the payment dialog. */
    private AlertDialog pay(Result<Null> result) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        core.pay(order(), result);
        // The earlier dialog is kept for comparison, and any ProgressDialog is skipped (it is an
        // AlertDialog too), so what comes back is the new payment dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private View icon() {
        // The plain Activity's content frame starts empty, so child 0 is the Downjoy icon added
        // with addContentView, or null when none is shown.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void initSendsManifestMetaDataAndChannel() throws Exception {
        pay(new Result<>());
        // The pay query must open with channel_id, sdk_channel and appid, in that order, before
        // the order fields.
        assertTrue(server.lastQuery, server.lastQuery.startsWith("channel_id=downjoy&sdk_channel=sdkdownjoy&appid=10001&"));
    }

    @Test
    public void getConfigHasNoSwitchAccount() {
        assertFalse(core.getConfig().isSupportSwitchAccount());
    }

    @Test
    public void submitPlayerInfoSucceeds() {
        Result<String> result = new Result<>();
        // There is no await here, so submitPlayerInfo must answer before it returns.
        core.submitPlayerInfo(new PlayerInfo(), result);
        assertEquals("游戏信息提交成功", result.success);
    }

    @Test
    public void loginIsCheckedWithServer() throws Exception {
        // A login made between onActivityDestroy and init must not break the init and login that
        // follow; its Result is never read.
        core.onActivityDestroy();
        core.login(new Result<>());
        core.init(activity, "appkey");
        String puid = loggedIn();
        assertFalse(puid.isEmpty());
        assertTrue(server.lastQuery.endsWith("&puid=" + puid));
    }

    @Test
    public void loginErrors() throws Exception {
        Result<String> cancelled = new Result<>();
        core.login(cancelled);
        // Cancelling fails at once, and a name that trims to nothing fails without a server check.
        press(BUTTON_NEGATIVE);
        assertEquals("登录取消", cancelled.failure);
        assertEquals("登录失败", login(" ").failure);
        Result<String> refused = new Result<>();
        // Empty token and puid make GameServer answer code "1", so the check must fail.
        SDKTools.handleLoginResult(activity, Map.of("token", "", "puid", ""), refused);
        await(() -> refused.failure != null);
        // Appending /none sends the check to a path that GameServer answers with 404; the login
        // must then fail and never succeed.
        System.setProperty("gamepay.server", server.url() + "/none");
        Result<String> busy = login("alice");
        await(() -> busy.failure != null);
        assertNull(busy.success);
    }

    @Test
    public void payAfterLogin() throws Exception {
        String puid = loggedIn();
        Result<Null> unpaid = new Result<>();
        String message = shadowOf(pay(unpaid)).getMessage().toString();
        // src_sign is the sign string URL-encoded a second time, so each % becomes %25 and each =
        // becomes %3D.
        assertTrue(server.lastQuery, server.lastQuery.contains("&uid=u1&puid=" + puid + "&cp_order_id=7&total_fee=650&")
                && server.lastQuery.contains("&src_sign=GameName%3D%25E6%25B8%25B8%25E6%2588%258F%26money%3D650"));
        // The message must end with the order number GameServer gave: DJ followed by digits.
        assertTrue(message, message.startsWith("金额：6.5元") && message.matches("(?s).*订单号：DJ\\d+"));
        press(BUTTON_POSITIVE);
        // Downjoy's default charge returns false, so the pay fails.
        assertEquals("支付失败", unpaid.failure);

        // The Downjoy instance is replaced by reflection with one whose charge returns true;
        // clearing the field afterwards makes getInstance build a fresh one.
        Field field = Downjoy.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, new Downjoy() {
            @Override
            protected boolean charge(float money, String orderId) {
                return true;
            }
        });
        core.init(activity, "appkey");
        shadowOf(getMainLooper()).idle();
        Result<Null> paid = new Result<>();
        pay(paid);
        press(BUTTON_POSITIVE);
        field.set(null, null);
        assertTrue(paid.success != null && paid.failure == null);
    }

    @Test
    public void payErrors() throws Exception {
        Order bad = order();
        // Seventeen characters is one over the limit, so pay stops with a toast before any request
        // is sent.
        bad.setProductId("12345678901234567");
        core.pay(bad, new Result<>());
        assertEquals("支付参数异常", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastQuery);
        core.pay(order(), new Result<>());
        // Destroying the core while the order request is pending must close the dialog it shows.
        core.onActivityDestroy();
        AlertDialog pending = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !pending.isShowing());
        System.setProperty("gamepay.server", server.url() + "/none");
        core.pay(order(), new Result<>());
        // A 404 on the order path must end in the server-busy toast.
        await(() -> "服务器繁忙，请重试".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("gamepay.server", "http://127.0.0.1:1");
        core.pay(order(), new Result<>());
        AlertDialog down = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !down.isShowing());
        ProgressDialog progress = ProgressDialog.show(activity, "", "");
        SDKTools.timeTast(activity, progress);
        // Advancing the looper clock by 20 s, DIALOG_TIMEOUT, runs timeTast's delayed dismiss.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(progress.isShowing());
    }

    @Test
    public void exitOnlyWhenConfirmed() {
        core.tryExit(activity);
        shadowOf(getMainLooper()).idle();
        press(BUTTON_NEGATIVE);
        assertEquals(0, exits);
        core.tryExit(activity);
        shadowOf(getMainLooper()).idle();
        press(BUTTON_POSITIVE);
        assertEquals(1, exits);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // Without an exit strategy tryExit shows no dialog; after onActivityDestroy it must simply
        // not throw.
        core.setExitStrategy(null);
        core.tryExit(activity);
        shadowOf(getMainLooper()).idle();
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
        core.setExitStrategy(() -> exits++);
        core.onActivityDestroy();
        core.tryExit(activity);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void iconPressLogsOut() throws Exception {
        loggedIn();
        // The icon click runs Downjoy.destroy and the logout listener, which must call the exit
        // strategy once and remove the icon.
        icon().performClick();
        assertEquals(1, exits);
        assertNull(icon());
    }

    @Test
    public void lifecycleHidesAndShowsIcon() throws Exception {
        loggedIn();
        View icon = icon();
        core.onActivityPause();
        assertEquals(View.GONE, icon.getVisibility());
        core.onActivityResume();
        assertEquals(View.VISIBLE, icon.getVisibility());
        // After destroy the login is forgotten, so resume adds no icon.
        core.onActivityDestroy();
        core.onActivityResume();
        core.onActivityPause();
        assertNull(icon());
    }
}
