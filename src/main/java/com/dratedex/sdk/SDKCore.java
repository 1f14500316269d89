/*
 * Connects the game-side IMiddleware calls to the `downjoy` SDK object. init reads metadata and
 * channel parameters into netMap and posts SDK setup to the main looper. login opens the SDK
 * dialog; its callback adds token and puid to netMap and passes the map to
 * SDKTools.handleLoginResult. pay merges the order into the same map, fetches a server order
 * through HttpTask, then opens the SDK payment dialog with the returned order_id. Calls need the
 * order init, login, pay, and onActivityDestroy nulls `downjoy` so that later posted work is
 * skipped.
 */
package com.dratedex.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.LoginInfo;
import com.downjoy.LogoutListener;
import com.dratedex.middleware.Config;
import com.dratedex.middleware.IMiddleware;
import com.dratedex.middleware.Null;
import com.dratedex.middleware.Order;
import com.dratedex.middleware.PlayerInfo;
import com.dratedex.middleware.Response;
import com.dratedex.middleware.YW;
import com.dratedex.sdk.util.HttpTask;
import com.dratedex.sdk.util.IInfoListener;
import com.dratedex.sdk.util.SDKTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKCore implements IMiddleware {

    /**
     * Created lazily by getInstance; the constructor is public, so other instances can exist
     * alongside this one.
     */
    private static SDKCore instance = null;
    private String serverSeqNum = "1";


    private String sdk_appid;
    private String sdk_appkey;

    private String sdk_merchantid;


    /**
     * Assigned only inside the runnable posted by initSDK and set back to null by
     * onActivityDestroy, so every use checks it for null first.
     */
    private Downjoy downjoy;
    public String appid;
    /**
     * The activity passed to init; login, pay, exit and resume all use it, so init must run before
     * any of them.
     */
    private Activity mContext;


    /**
     * Kept so the SDK callback, which arrives later, can reach the caller of the latest login; a
     * new login replaces it.
     */
    private Response<String> mLoginResponse;
    /**
     * Kept for the payment dialog's callback; each pay call replaces it.
     */
    private Response<Null> mPayResponse;

    YW.IExitStrategy mIExitStrategy;

    /**
     * Only code 2000 with a non-null info moves on: token and umid are added to netMap as "token"
     * and "puid", and SDKTools.handleLoginResult gets the whole map, which already holds the appid
     * and channel keys from init. Codes 2001 and 2002 report two different failure messages.
     */
    private CallbackListener<LoginInfo> mLoginCallbackListener = new CallbackListener<LoginInfo>() {
        @Override
        public void callback(int errorCode, LoginInfo info) {
            if (errorCode == 2000 && null != info) {
                String token = info.getToken();
                String puid = info.getUmid();

                netMap.put("token", token);
                netMap.put("puid", puid);

                SDKTools.handleLoginResult(mContext, netMap, mLoginResponse);
            } else if (errorCode == 2001) {
                if (null != mLoginResponse) {
                    mLoginResponse.onFailure("登录失败");
                }
            } else if (errorCode == 2002) {
                if (null != mLoginResponse) {
                    mLoginResponse.onFailure("登录取消");
                }
            }
        }
    };

    /**
     * Code 2000 reports success with an empty Null value and 2001 reports a failure message; the
     * errorInfo text is not passed on.
     */
    private CallbackListener<String> mPayCallbackListener = new CallbackListener<String>() {
        @Override
        public void callback(int errorCode, String errorInfo) {
            if (errorCode == 2000) {
                if (null != mPayResponse)
                    mPayResponse.onSuccess(new Null());
            } else if (errorCode == 2001) {
                if (null != mPayResponse)
                    mPayResponse.onFailure("支付失败");
            }
        }
    };

    /**
     * A completed logout ends the game through the exit strategy, if one was set; a logout error
     * does nothing.
     */
    private LogoutListener mLogoutListener = new LogoutListener() {
        @Override
        public void onLogoutSuccess() {
            if (null != mIExitStrategy) {
                mIExitStrategy.onExitDirectly();
            }
        }

        @Override
        public void onLogoutError(String s) {

        }
    };

    /**
     * Shared request parameters. init adds appid, sdk_channel and channel_id, a login adds token
     * and puid, and each pay adds the order fields through HttpTask.addDataToMap before the pay
     * URL is built from the map. Entries stay between calls, so a later order overwrites the
     * earlier one's keys.
     */
    private Map<String, String> netMap = new HashMap<>();

    public SDKCore() {
    }

    public static SDKCore getInstance() {
        if (instance == null) {
            instance = new SDKCore();
        }
        return instance;
    }

    /**
     * The Toast in the failure branch uses mContext, which init assigns before calling this
     * method. When the params JSON is null, the three sdk_ fields stay null; optString gives ""
     * for a missing key.
     */
    private void getChannelAndAppid(Activity context) {
        appid = SDKTools.getMetaData(context, "YW_APPID");
        String sdk_channel = "sdkdownjoy";
        String channel_id = SDKTools.getMetaData(context, "YW_CHANNEL");

        netMap.put("appid", appid);
        netMap.put("sdk_channel", sdk_channel);
        netMap.put("channel_id", channel_id);

        JSONObject paramsJSON = SDKTools.getParamsJSONObject(context);
        if (paramsJSON == null) {
            Toast.makeText(mContext, "渠道参数读取出错！！！", Toast.LENGTH_LONG).show();
        } else {
            sdk_appid = paramsJSON.optString("sdk_appid");
            sdk_appkey = paramsJSON.optString("sdk_appkey");
            sdk_merchantid = paramsJSON.optString("sdk_gameid");
        }
    }

    @Override
    public void init(Activity context, String appkey) {
        mContext = context;
        getChannelAndAppid(context);
        initSDK(context);
    }

    /**
     * Switch account is reported as unsupported, which matches the empty switchAccount below.
     */
    @Override
    public Config getConfig() {
        Config config = new Config();
        config.setSupportFloat(true);
        config.setSupportLogin(true);
        config.setSupportPay(true);
        config.setSupportSwitchAccount(false);
        Log.d("game_sdk", "====SDKCore config isSupportSwitchAccount===" + config.isSupportSwitchAccount());
        return config;
    }

    /**
     * Setup runs on the main looper. Until the posted runnable runs, downjoy is null and the SDK
     * calls elsewhere are skipped.
     */
    private void initSDK(Activity context) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                downjoy = Downjoy.getInstance();
                downjoy.showDownjoyIconAfterLogined(true);
                downjoy.setInitLocation(1);
                downjoy.setLogoutListener(mLogoutListener);
            }
        });
    }


    @Override
    public void login(Response<String> response) {
        mLoginResponse = response;
        // Posted after the init runnable; skipped after destroy.
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null != downjoy) {
                    downjoy.openLoginDialog(mContext, mLoginCallbackListener);
                }
            }
        });


    }


    /**
     * The order is checked and merged into netMap. A GET to the server's unified-order path then
     * runs on a background thread, and its reply comes back on the UI thread. If the order fails
     * the check, only a toast is shown and response is never called.
     */
    @Override
    public void pay(Order order, final Response<Null> response) {
        mPayResponse = response;

        final HttpTask httpTask = new HttpTask();
        boolean addResult = httpTask.addDataToMap(order, netMap);
        if (!addResult) {
            Toast.makeText(mContext, "支付参数异常", Toast.LENGTH_LONG).show();
        } else {
            // puid comes from the login callback. Without a prior login, map.get returns null and
            // the query text reads "puid=null".
            String payUrl = SDKTools.getServerUrl() + "/1.0/pay/order/unifiedorder?" + httpTask.montagingPayChar(netMap);
            System.out.println("payUrl = " + payUrl);

            // The user cannot cancel the dialog; it is dismissed when the reply arrives.
            final ProgressDialog dialog = ProgressDialog.show(mContext, "正在加载", "正在加载,请稍后", false, false);
            SDKTools.timeTast(mContext, dialog);
            httpTask.httpForNet(mContext, payUrl, new IInfoListener() {
                @Override
                public void onGetData(String data) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    System.out.println("data = " + data);
                    // A non-JSON body gives null here and ends in the retry toast. That includes
                    // the "SERVER_BUSY_OR_BAD" marker HttpTask sends on errors.
                    Map<String, String> pMap = httpTask.analyzingPayData(data);
                    if (null == pMap) {
                        Toast.makeText(mContext, "服务器繁忙，请重试", Toast.LENGTH_LONG).show();
                    } else {
                        startPay(order, pMap);
                    }
                }
            });
        }
    }

    /**
     * The money string is divided by 100 for the dialog, so "600" becomes 6.0, while total_fee in
     * the server request carries the raw string. It must parse as a float, or parseFloat throws.
     * The server's order_id becomes the dialog's order id.
     */
    private void startPay(Order order, Map<String, String> pMap) {
        if (null != downjoy) {
            downjoy.openPaymentDialog(mContext, Float.parseFloat(order.getMoney()) / 100, order.getProductName(), order.getProductDesc(), pMap.get("order_id"), "", "", mPayCallbackListener);
        }
    }

    @Override
    public void submitPlayerInfo(PlayerInfo userExtraData, Response<String> response) {
        // The response is told success at once, before the player info is read.
        if (response != null) {
            response.onSuccess("游戏信息提交成功");
        }
        String roleName = userExtraData.getRoleName();
        String serverName = userExtraData.getServerName();
    }


    @Override
    public void switchAccount(Response<String> response) {
    }

    @Override
    public void wxLoginCallBack(Intent intent) {
    }

    @Override
    public void wxLoginCallBack(Intent intent, Activity activity) {

    }

    @Override
    public void setExitStrategy(YW.IExitStrategy strategy) {
        mIExitStrategy = strategy;
    }

    /**
     * Nothing happens unless an exit strategy is set. The dialog uses mContext rather than the
     * activity argument, and only state 2000 from it calls onExitDirectly.
     */
    @Override
    public void tryExit(Activity activity) {
        if (null != mIExitStrategy) {
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (null != downjoy) {
                        downjoy.openExitDialog(mContext, new CallbackListener<String>() {
                            @Override
                            public void callback(int state, String s) {
                                if (2000 == state) {
                                    mIExitStrategy.onExitDirectly();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

    /**
     * Resume and pause are forwarded only while downjoy exists, that is, after the init runnable
     * has run and before destroy.
     */
    @Override
    public void onActivityResume() {
        if (null != downjoy) {
            downjoy.resume(mContext);
        }
    }

    @Override
    public void onActivityPause() {
        if (null != downjoy) {
            downjoy.pause();
        }
    }

    @Override
    public void onActivityReStart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityStop() {

    }

    /**
     * Clearing the field makes later login, pay, exit and lifecycle calls skip the SDK instead of
     * using a destroyed object.
     */
    @Override
    public void onActivityDestroy() {
        if (null != downjoy) {
            downjoy.destroy();
            downjoy = null;
        }
    }

    public interface IConfirmInterface {
        void onFnished();
    }

}
