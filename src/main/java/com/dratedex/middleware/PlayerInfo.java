/*
 * Role and server names the game passes to submitPlayerInfo; both stay null until set.
 */
package com.dratedex.middleware;

public class PlayerInfo {

    private String roleName;
    private String serverName;

    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }

    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
}
