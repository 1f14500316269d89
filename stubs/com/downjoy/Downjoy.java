/*
 * Stand-in for the Downjoy game-platform SDK, a sign-in and billing service that no registry
 * serves: plain dialogs for login, payment and exit, and a floating button for logout. It signs
 * nobody in with a real account and takes no money: payment always answers unpaid.
 */
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.UUID;

public class Downjoy {

    private static final int[] ICON_PLACES = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT};

    private static Downjoy instance;

    private boolean showIcon;
    private int initLocation;
    private LogoutListener logoutListener;
    private LoginInfo loginInfo;
    private Button icon;

    public static Downjoy getInstance() {
        if (instance == null) {
            instance = new Downjoy();
        }
        return instance;
    }

    public void showDownjoyIconAfterLogined(boolean show) { showIcon = show; }

    public void setInitLocation(int location) { initLocation = location; }

    public void setLogoutListener(LogoutListener listener) { logoutListener = listener; }

    /** Login with a name: 2000 and its LoginInfo; with none: 2001; cancel: 2002. */
    public void openLoginDialog(final Activity activity, final CallbackListener<LoginInfo> listener) {
        final EditText name = new EditText(activity);
        name.setId(android.R.id.edit);
        name.setHint("用户名");
        new AlertDialog.Builder(activity).setTitle("当乐登录").setView(name).setCancelable(false)
                .setPositiveButton("登录", (d, w) -> {
                    String userName = name.getText().toString().trim();
                    if (userName.isEmpty()) {
                        listener.callback(2001, null);
                        return;
                    }
                    String umid = UUID.nameUUIDFromBytes(userName.getBytes()).toString().replace("-", "").substring(0, 16);
                    loginInfo = new LoginInfo(umid, UUID.randomUUID().toString());
                    resume(activity);
                    listener.callback(2000, loginInfo);
                })
                .setNegativeButton("取消", (d, w) -> listener.callback(2002, null)).show();
    }

    /** Pay answers 2000 only where charge says paid, else 2001; cancel answers 2002. */
    public void openPaymentDialog(Activity activity, final float money, String productName, String productDesc, final String orderId,
                                  String extra1, String extra2, final CallbackListener<String> listener) {
        new AlertDialog.Builder(activity).setTitle("当乐支付").setCancelable(false)
                .setMessage("金额：" + money + "元\n商品：" + productName + "\n描述：" + productDesc + "\n订单号：" + orderId)
                .setPositiveButton("支付", (d, w) -> {
                    if (charge(money, orderId)) {
                        listener.callback(2000, orderId);
                    } else {
                        listener.callback(2001, "未支付");
                    }
                })
                .setNegativeButton("取消", (d, w) -> listener.callback(2002, "取消支付")).show();
    }

    /** The billing stand-in takes no money. */
    protected boolean charge(float money, String orderId) {
        return false;
    }

    public void openExitDialog(Activity activity, final CallbackListener<String> listener) {
        new AlertDialog.Builder(activity).setTitle("退出游戏？").setCancelable(false)
                .setPositiveButton("退出", (d, w) -> listener.callback(2000, "退出"))
                .setNegativeButton("取消", (d, w) -> listener.callback(2002, "取消")).show();
    }

    /** Shows the floating icon over the activity while a player is logged in. */
    public void resume(final Activity activity) {
        if (!showIcon || loginInfo == null) {
            return;
        }
        if (icon == null) {
            icon = new Button(activity);
            icon.setText("注销");
            icon.setOnClickListener(v -> {
                destroy();
                if (logoutListener != null) {
                    logoutListener.onLogoutSuccess();
                }
            });
            activity.addContentView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ICON_PLACES[Math.abs(initLocation) % ICON_PLACES.length]));
        }
        icon.setVisibility(View.VISIBLE);
    }

    public void pause() {
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
    }

    /** Removes the icon and forgets the login. */
    public void destroy() {
        if (icon != null) {
            ((ViewGroup) icon.getParent()).removeView(icon);
            icon = null;
        }
        loginInfo = null;
    }
}
