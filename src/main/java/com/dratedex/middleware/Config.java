/*
 * Holds four channel feature flags, all false until set; only the switch-account flag can be read
 * back, as SDKCoreTest does through getConfig.
 */
package com.dratedex.middleware;

/**
 * Which features a channel supports.
 */
public class Config {

    private boolean supportFloat;
    private boolean supportLogin;
    private boolean supportPay;
    private boolean supportSwitchAccount;

    public void setSupportFloat(boolean supportFloat) { this.supportFloat = supportFloat; }

    public void setSupportLogin(boolean supportLogin) { this.supportLogin = supportLogin; }

    public void setSupportPay(boolean supportPay) { this.supportPay = supportPay; }

    public void setSupportSwitchAccount(boolean supportSwitchAccount) { this.supportSwitchAccount = supportSwitchAccount; }

    public boolean isSupportSwitchAccount() { return supportSwitchAccount; }
}
