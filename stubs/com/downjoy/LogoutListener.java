/* Stand-in for the Downjoy SDK's logout listener (no registry serves the SDK). */
package com.downjoy;

public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutError(String message);
}
