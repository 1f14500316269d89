/*
 * A sample Activity that hands its lifecycle to the plug-in. onCreate inits SDKCore with an app
 * key and sets an exit strategy that finishes the activity; resume, pause and destroy are passed
 * on. ExampleLauncher calls login, pay, submitPlayerInfo and exit. Each call passes a Printed
 * Response that prints the outcome and adds one to answers, which the launcher polls.
 */
package com.dratedex.example;

import android.app.Activity;
import android.os.Bundle;

import com.dratedex.middleware.IMiddleware;
import com.dratedex.middleware.Null;
import com.dratedex.middleware.Order;
import com.dratedex.middleware.PlayerInfo;
import com.dratedex.middleware.Response;
import com.dratedex.sdk.SDKCore;

/**
 * Example host: a game's Activity calling the plug-in through IMiddleware and printing what each
 * Response returns.
 */
public class GameActivity extends Activity {

    /**
     * Every call goes through the IMiddleware interface rather than through SDKCore's own type.
     */
    private final IMiddleware middleware = SDKCore.getInstance();
    /** How many Responses have answered. */
    public volatile int answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        middleware.init(this, "example_appkey");
        middleware.setExitStrategy(() -> {
            System.out.println("exit: onExitDirectly");
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        middleware.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        middleware.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        // The plug-in is torn down before super.onDestroy runs.
        middleware.onActivityDestroy();
        super.onDestroy();
    }

    public void login() {
        middleware.login(new Printed<>("login"));
    }

    public void pay(String money) {
        Order order = new Order();
        order.setUid("example_uid");
        // The order id comes from the current time, so each pay in a run gets a new id; money is
        // passed on as given, in cents.
        order.setOrderID("cp" + System.currentTimeMillis());
        order.setMoney(money);
        order.setProductId("gold60");
        order.setProductName("60金币");
        order.setProductDesc("60 gold");
        order.setGameName("Example Game");
        order.setRoleId("role1");
        order.setSign("example_sign");
        middleware.pay(order, new Printed<>("pay"));
    }

    public void submitPlayerInfo() {
        PlayerInfo info = new PlayerInfo();
        info.setRoleName("hero");
        info.setServerName("s1");
        middleware.submitPlayerInfo(info, new Printed<>("submitPlayerInfo"));
    }

    public void exit() {
        middleware.tryExit(this);
    }

    private class Printed<T> implements Response<T> {
        private final String call;

        Printed(String call) { this.call = call; }

        @Override
        public void onSuccess(T result) {
            // A Null result prints nothing after onSuccess; any other result is appended through
            // string concatenation.
            System.out.println(call + ": onSuccess" + (result instanceof Null ? "" : " " + result));
            answers++;
        }

        @Override
        public void onFailure(String message) {
            System.out.println(call + ": onFailure " + message);
            // Failures count as well, so the launcher's waits also end when a call fails.
            answers++;
        }
    }
}
