/*
 * Callbacks for a change of login state: one for logging in and one for logging out.
 */
package com.alvovan.lib.listeners;

public interface LoginStatusListener {
    void onLogin();

    void onLogout();
}
