/*
 * Static helpers the plug-in shares: reading manifest meta-data and assets/channel_params.json,
 * choosing the game server's base URL, checking a Downjoy login with that server through HttpTask,
 * and closing a progress dialog that stays too long. Nothing here keeps state between calls.
 * getServerUrl reads the system property each time, so a changed gamepay.server applies to the
 * next request. The readers log and return null instead of throwing.
 */
package com.dratedex.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dratedex.middleware.Response;

import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class SDKTools {

    /**
     * How long a progress dialog may stay up: the connect and read timeouts of HttpTask.
     */
    private static final long DIALOG_TIMEOUT = 20000;

    /**
     * The application's meta-data value as text; a numeric value is stored as a number. Null when
     * there is none.
     */
    public static String getMetaData(Context context, String name) {
        try {
            // metaData is null when the application declares none, hence the check before get.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = null == metaData ? null : metaData.get(name);
            // String.valueOf turns a numeric value, such as an Integer 5, into "5".
            return null == value ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("GAME_MIDDLEWARE", "meta-data " + name + " not found");
            return null;
        }
    }

    /**
     * The channel parameters from assets/channel_params.json, or null when the file is missing or
     * not a JSON object.
     */
    public static JSONObject getParamsJSONObject(Context context) {
        try {
            InputStream in = context.getAssets().open("channel_params.json");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file; an empty file gives "", which the JSONObject constructor rejects, landing in
            // the catch.
            Scanner scanner = new Scanner(in, "utf-8").useDelimiter("\\A");
            String json = scanner.hasNext() ? scanner.next() : "";
            // Closing the Scanner closes the asset stream as well.
            scanner.close();
            return new JSONObject(json);
        } catch (Exception e) {
            Log.e("GAME_MIDDLEWARE", "channel_params.json: " + e);
            return null;
        }
    }

    /**
     * The game server's address for the pay and login-check URLs: the gamepay.server setting.
     */
    public static String getServerUrl() {
        // Without the property set, the fixed public URL is used; the tests and the example point
        // it at GameServer.
        return System.getProperty("gamepay.server", "https://api.gamepay.example");
    }

    /**
     * Checks the Downjoy login with the game's server. On success the response gets the server's
     * answer, which holds code, token and puid.
     */
    public static void handleLoginResult(Activity context, Map<String, String> map, final Response<String> response) {
        final HttpTask httpTask = new HttpTask();
        String loginUrl = getServerUrl() + "/1.0/user/login/check?" + httpTask.montagingLoginChar(map);
        httpTask.httpForNet(context, loginUrl, new IInfoListener() {
            @Override
            public void onGetData(String data) {
                Map<String, String> lMap = httpTask.analyzingLoginData(data);
                // A null map means the answer could not be read and is reported as a busy server.
                // Any code other than "0" fails with that code appended. Only code "0" passes the
                // whole raw body to onSuccess, which callers parse as JSON.
                if (null == lMap) {
                    response.onFailure("登录校验失败，服务器繁忙");
                } else if (!"0".equals(lMap.get("code"))) {
                    response.onFailure("登录校验失败：" + lMap.get("code"));
                } else {
                    response.onSuccess(data);
                }
            }
        });
    }

    /**
     * Dismisses the dialog after DIALOG_TIMEOUT if it still shows.
     */
    public static void timeTast(Activity context, final Dialog dialog) {
        // The Handler uses the activity's main looper, so the check and the dismiss run on the UI
        // thread 20 s later; a dialog already closed is left alone.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, DIALOG_TIMEOUT);
    }
}
