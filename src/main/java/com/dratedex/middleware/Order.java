/*
 * A plain bean holding the pay fields a game fills before IMiddleware.pay; every field is a
 * String, null until set, and nothing is checked here. The tests show the rules pay applies: money
 * is in cents ("650" shows as 6.5), a product id may have at most 16 characters, and the role id
 * must not be empty.
 */
package com.dratedex.middleware;

/**
 * A pay order as the game fills it. money is in cents.
 */
public class Order {

    private String uid;
    private String orderID;
    /**
     * A decimal string of cents, such as "650"; it is sent as total_fee.
     */
    private String money;
    private String productId;
    private String productName;
    private String productDesc;
    private String extension;
    /**
     * Sent URL-encoded in the pay query; when it is null, HttpTaskTest expects "yuwan" in the map
     * instead.
     */
    private String notify_url;
    /**
     * Sent as sign unchanged; src_sign is a separate value that HttpTask builds from other fields.
     */
    private String sign;
    private String gameName;
    private String roleId;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }

    public String getOrderID() { return orderID; }
    public void setOrderID(String orderID) { this.orderID = orderID; }

    public String getMoney() { return money; }
    public void setMoney(String money) { this.money = money; }

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }

    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }

    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }

    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }

    public String getNotify_url() { return notify_url; }
    public void setNotify_url(String notify_url) { this.notify_url = notify_url; }

    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }

    public String getGameName() { return gameName; }
    public void setGameName(String gameName) { this.gameName = gameName; }

    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
}
