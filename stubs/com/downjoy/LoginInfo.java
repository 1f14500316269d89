/* Stand-in for the Downjoy SDK's login result (no registry serves the SDK). */
package com.downjoy;

public class LoginInfo {

    private final String userName;
    private final String umid;
    private final String token;

    LoginInfo(String userName, String umid, String token) {
        this.userName = userName;
        this.umid = umid;
        this.token = token;
    }

    public String getUserName() { return userName; }

    public String getUmid() { return umid; }

    public String getToken() { return token; }
}
