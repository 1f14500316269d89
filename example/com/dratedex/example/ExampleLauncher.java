/*
 * Runs one JUnit test under Robolectric that drives GameActivity through login, pay, player info
 * and exit, answering each dialog with its positive button. The GameServer it talks to runs on a
 * free local port. main runs that test and exits with 0 only when it passes. The test shares two
 * things with the code it drives: the gamepay.server property, set before the activity is built,
 * and GameActivity.answers, which each Response counts up. await and press keep idling the main
 * looper, because dialogs and Responses only appear once queued work runs.
 */
package com.dratedex.example;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the example host under Robolectric, with the game-server stand-in on 127.0.0.1, and
 * answers the stand-in's dialogs as a player would: -Dexample.user and -Dexample.money.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    /**
     * Prints each failure's stack trace, then exits with status 1 if anything failed.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(ExampleLauncher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 15 s and idles the main looper each round; on time-out it
        // returns quietly instead of failing.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
        }
    }

    private static void press() throws InterruptedException {
        // A ProgressDialog is an AlertDialog too, so press waits until the latest dialog is
        // something else before clicking.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the server pick a free port; its url goes into gamepay.server, which
        // SDKTools.getServerUrl reads on each request.
        GameServer server = new GameServer(0);
        System.setProperty("gamepay.server", server.url());
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        shadowOf(getMainLooper()).idle();

        // Once the looper idles, the login dialog is up; its EditText has id android.R.id.edit and
        // gets example.user, or player1 by default.
        game.login();
        shadowOf(getMainLooper()).idle();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.edit)).setText(System.getProperty("example.user", "player1"));
        press();
        // answers reaching 1 means the login Response has run, whether it succeeded or failed.
        await(() -> game.answers == 1);

        // The login dialog is kept so the next wait can tell when the pay dialog has replaced it;
        // money defaults to 600 cents.
        AlertDialog loginDialog = ShadowAlertDialog.getLatestAlertDialog();
        game.pay(System.getProperty("example.money", "600"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != loginDialog);
        press();
        await(() -> game.answers == 2);

        game.submitPlayerInfo();
        // The last press confirms exit, whose strategy finishes the activity before the controller
        // tears it down.
        game.exit();
        shadowOf(getMainLooper()).idle();
        press();
        controller.pause().stop().destroy();
        server.stop();
    }
}
