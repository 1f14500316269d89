/*
 * Runs the server calls for login and payment. It validates an Order and writes its fields into a
 * shared parameter map, builds URL query strings from that map, fetches a URL with a GET on a new
 * thread, and parses the JSON reply into a small map. httpForNet starts the thread and connectNet
 * does the request. runOnMainThread then hands the body, or the "SERVER_BUSY_OR_BAD" marker, to
 * the listener on the given activity's UI thread, and the analyzing methods turn that text into a
 * map, or null when it is not JSON.
 */
package com.dratedex.sdk.util;

import android.app.Activity;
import android.util.Log;

import com.dratedex.middleware.Order;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask {

    public HttpTask() {
    }

    /**
     * Builds a GET connection with 10-second connect and read timeouts; it does not connect yet.
     */
    private HttpURLConnection getConnection(String path) throws MalformedURLException, IOException, ProtocolException {
        URL url = new URL(path);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        // 连接超时时间
        conn.setConnectTimeout(10000);
        // 读取超时时间
        conn.setReadTimeout(10000);
        // 设置该true将允许连接，并从其中读取数据。如果为 false，则无法读取数据。
        conn.setDoInput(true);
        return conn;
    }

    /**
     * Each call starts its own thread, so the caller returns at once and the listener fires later
     * on the UI thread.
     */
    public void httpForNet(final Activity context, final String url, final IInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectNet(context, url, listener);
            }
        }).start();
    }

    /**
     * Status 200 passes the body on; any other status or an exception passes "SERVER_BUSY_OR_BAD".
     */
    private void connectNet(final Activity context, String url, final IInfoListener listener) {
        try {
            HttpURLConnection conn = getConnection(url);
            // 尝试连接请求上面连接中的路径
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 请求已成功返回
                InputStream inputStream = conn.getInputStream();
                String json = readStringFromNet(inputStream);
                runOnMainThread(context, json, listener);
            } else {// 服务器返回异常
                runOnMainThread(context, "SERVER_BUSY_OR_BAD", listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GAME_MIDDLEWARE", "http for net Exception:IOException");
            runOnMainThread(context, "SERVER_BUSY_OR_BAD", listener);
        }
    }

    /**
     * The listener runs on the activity's UI thread, so it can show toasts and dismiss dialogs; a
     * null listener drops the result.
     */
    private void runOnMainThread(final Activity context, final String data, final IInfoListener listener) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onGetData(data);
                }
            }
        });
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then decodes the bytes with the
     * platform default charset through toString.
     */
    private String readStringFromNet(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.flush();
        bos.close();

        inputStream.close();
        return bos.toString();
    }


    /**
     * Missing keys become "" through optString. Text that is not a JSON object, such as the error
     * marker, makes the whole result null.
     */
    public Map<String, String> analyzingLoginData(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);

            String code = jsonObject.optString("code");
            String token = jsonObject.optString("token");
            String puid = jsonObject.optString("puid");

            map.put("code", code);
            map.put("token", token);
            map.put("puid", puid);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("GAME_MIDDLEWARE", "登录数据为空，实例化JSON对象出错");
            map = null;
        }
        return map;
    }

    /**
     * Only order_id, attach and notify_url are kept. For {"order_id":"A1"} the map holds
     * order_id=A1, with attach and notify_url empty.
     */
    public Map<String, String> analyzingPayData(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);

            String order_id = jsonObject.optString("order_id");
            String attach = jsonObject.optString("attach");
            String notify_url = jsonObject.optString("notify_url");


            map.put("order_id", order_id);
            map.put("attach", attach);
            map.put("notify_url", notify_url);

            System.out.println("http map = " + map.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("GAME_MIDDLEWARE", "订单数据为空，实例化JSON对象出错");
            map = null;
        }

        return map;
    }

    /**
     * Returns false without touching the map if the order fails orderParamsCheck. Otherwise it
     * writes the order fields into the given map in place. A null description or extension becomes
     * "", and a null or empty notify URL becomes "yuwan", so every value that montagingPayChar
     * URL-encodes is non-null.
     */
    public boolean addDataToMap(Order order, Map<String, String> map) {
        boolean checkResult = orderParamsCheck(order);
        if (!checkResult) {
            return false;
        } else {
            map.put("uid", order.getUid());
            map.put("cp_order_id", order.getOrderID());
            map.put("total_fee", order.getMoney());
            // product_count is always sent empty.
            map.put("product_count", "");
            map.put("product_id", order.getProductId());
            map.put("trade_name", order.getProductName());
            if (order.getProductDesc() == null) {
                map.put("trade_detail", "");
            } else {
                map.put("trade_detail", order.getProductDesc());
            }
            if (order.getExtension() == null) {
                map.put("attach", "");
            } else {
                map.put("attach", order.getExtension());
            }
            if (order.getNotify_url() == null || "".equals(order.getNotify_url())) {
                map.put("notify_url", "yuwan");
            } else {
                map.put("notify_url", order.getNotify_url());
            }
            // src_sign is the plain text from getSignString, while sign is taken unchanged from
            // the order.
            map.put("src_sign", getSignString(order));
            map.put("sign", order.getSign());
            return true;
        }
    }

    /**
     * Requires a non-empty product id of at most 16 characters, plus non-empty product name,
     * money, uid, game name, role id, order id and sign. The role id is checked even though it is
     * not sent.
     */
    private boolean orderParamsCheck(Order order) {
        return order.getProductId() != null && !"".equals(order.getProductId()) && order.getProductId().length() <= 16 && order.getProductName() != null && !"".equals(order.getProductName())
                && order.getProductName() != null && !"".equals(order.getProductName()) && order.getMoney() != null && !"".equals(order.getMoney())
                && order.getUid() != null && !"".equals(order.getUid()) && order.getGameName() != null && !"".equals(order.getGameName())
                && order.getRoleId() != null && !"".equals(order.getRoleId())
                && order.getOrderID() != null && !"".equals(order.getOrderID()) && order.getSign() != null && !"".equals(order.getSign());
    }

    /**
     * Joins six fields in a fixed order, URL-encoding only the game name and product name. For
     * GameName "My Game" and money "600" the text starts "GameName=My+Game&money=600". On an
     * encoding error the result is "".
     */
    public String getSignString(Order order) {
        String signString = "";
        try {
            signString = signString + "GameName=" + URLEncoder.encode(order.getGameName(), "utf-8");
            signString = signString + "&money=" + order.getMoney();
            signString = signString + "&orderID=" + order.getOrderID();
            signString = signString + "&productId=" + order.getProductId();
            signString = signString + "&productName=" + URLEncoder.encode(order.getProductName(), "utf-8");
            signString = signString + "&uid=" + order.getUid();
            Log.d("pay_sign", signString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("GAME_MIDDLEWARE", "支付签名原串拼写错误，请检查支付参数");
            signString = "";
        }
        return signString;
    }

    /**
     * Builds the query string for the unified-order request. src_sign is URL-encoded again, so its
     * own & and = become %26 and %3D and stay inside one parameter. Values left unencoded are
     * inserted as they are, and an absent key appears as "null". If encoding fails, "" is
     * returned.
     */
    public String montagingPayChar(Map<String, String> map) {
        String urlStr = "";
        try {
            urlStr = "channel_id=" + map.get("channel_id") + "&sdk_channel=" + map.get("sdk_channel") + "&appid=" + map.get("appid")
                    + "&uid=" + map.get("uid") + "&puid=" + map.get("puid") + "&cp_order_id=" + map.get("cp_order_id") + "&total_fee=" + map.get("total_fee")
                    + "&product_count=" + map.get("product_count") + "&product_id=" + map.get("product_id") + "&trade_name=" + URLEncoder.encode(map.get("trade_name"), "utf-8")
                    + "&trade_detai=" + URLEncoder.encode(map.get("trade_detail"), "utf-8") + "&attach=" + URLEncoder.encode(map.get("attach"), "utf-8")
                    + "&sign=" + map.get("sign") + "&src_sign=" + URLEncoder.encode(map.get("src_sign"), "utf-8") + "&notify_url=" + URLEncoder.encode(map.get("notify_url"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("GAME_MIDDLEWARE", "支付下单请求的参数拼接错误，请检查支付参数");
        }
        return urlStr;
    }

    /**
     * Needs token and puid in the map, as the login callback puts them there; user_info is always
     * sent empty.
     */
    public String montagingLoginChar(Map<String, String> map) {
        String urlStr = "";
        try {
            urlStr = "channel_id=" + map.get("channel_id") + "&sdk_channel=" + map.get("sdk_channel") + "&appid=" + map.get("appid")
                    + "&user_info=" + "&token=" + URLEncoder.encode(map.get("token"), "utf-8") + "&puid=" + URLEncoder.encode(map.get("puid"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("GAME_MIDDLEWARE", "登录请求的参数拼接错误，请检查参数参数");
        }
        return urlStr;
    }


}
