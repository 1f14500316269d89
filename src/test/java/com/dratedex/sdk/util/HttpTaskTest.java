/*
 * Unit tests of the order checks and string builders in HttpTask that pay relies on, built on
 * SDKCoreTest.order().
 */
package com.dratedex.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dratedex.middleware.Order;
import com.dratedex.sdk.SDKCoreTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order rules that pay rests on. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private final HttpTask task = new HttpTask();
    private final Map<String, String> map = new HashMap<>();

    @Test
    public void orderCheck() {
        Order order = SDKCoreTest.order();
        order.setRoleId("");
        // An empty role id is refused, and so is a 17-character product id; a refused order leaves
        // the map empty.
        assertFalse(task.addDataToMap(order, map));
        order.setRoleId("r1");
        order.setProductId("12345678901234567");
        assertFalse(task.addDataToMap(order, map));
        assertTrue(map.isEmpty());
        order.setProductId("1234567890123456");
        // Sixteen characters pass; the missing description and extension become "", the missing
        // notify_url becomes "yuwan", and sign is copied unchanged.
        assertTrue(task.addDataToMap(order, map));
        assertEquals("", map.get("trade_detail"));
        assertEquals("", map.get("attach"));
        assertEquals("yuwan", map.get("notify_url"));
        assertEquals("s1", map.get("sign"));
    }

    @Test
    public void signStringOrderAndEncoding() {
        // The expected string has six fields sorted by key in ASCII order, so GameName sorts
        // first, with values URL-encoded and the space written as +.
        assertEquals("GameName=%E6%B8%B8%E6%88%8F&money=650&orderID=7&productId=p1&productName=%E9%87%91%E5%B8%81+x&uid=u1",
                task.getSignString(SDKCoreTest.order()));
    }

    @Test
    public void payQuery() {
        map.put("appid", "a1");
        Order order = SDKCoreTest.order();
        order.setProductDesc("好 的");
        order.setNotify_url("http://n/?a=1");
        task.addDataToMap(order, map);
        // Keys missing from the map print as null, and src_sign is the sign string encoded once
        // more.
        assertEquals("channel_id=null&sdk_channel=null&appid=a1&uid=u1&puid=null&cp_order_id=7&total_fee=650&product_count=&product_id=p1"
                + "&trade_name=%E9%87%91%E5%B8%81+x&trade_detai=%E5%A5%BD+%E7%9A%84&attach=&sign=s1&src_sign=" + "GameName%3D%25E6%25B8%25B8%25E6%2588%258F%26money%3D650%26orderID%3D7%26productId%3Dp1%26productName%3D%25E9%2587%2591%25E5%25B8%2581%2Bx%26uid%3Du1"
                + "&notify_url=http%3A%2F%2Fn%2F%3Fa%3D1", task.montagingPayChar(map));
    }
}
