/*
 * The calls a game makes on a channel plug-in; GameActivity reaches SDKCore through it. init with
 * the Activity and app key comes first, in onCreate. login, pay and submitPlayerInfo then report
 * through a Response, and tryExit reports through the exit strategy. The onActivity methods pass
 * the host Activity's lifecycle on.
 */
package com.dratedex.middleware;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * What the game's middleware calls on a channel plug-in.
 */
public interface IMiddleware {

    void init(Activity context, String appkey);

    Config getConfig();

    void login(Response<String> response);

    void pay(Order order, Response<Null> response);

    void submitPlayerInfo(PlayerInfo userExtraData, Response<String> response);

    void switchAccount(Response<String> response);

    void wxLoginCallBack(Intent intent);

    void wxLoginCallBack(Intent intent, Activity activity);

    void setExitStrategy(YW.IExitStrategy strategy);

    void tryExit(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityStart();

    void onActivityCreate(Activity activity);

    void onActivityResume();

    void onActivityPause();

    void onActivityReStart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onActivityStop();

    void onActivityDestroy();
}
