// Stand-in for the MoEngage SDK's logout listener.
package com.moengage.core.listeners;

public interface OnLogoutCompleteListener {
    void logoutComplete();
}
