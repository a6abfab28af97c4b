// Stand-in for the MoEngage SDK's com.moengage.core.ConfigurationProvider: keeps the last
// notification id.
package com.moengage.core;

public class ConfigurationProvider {

    private int notificationId = 0;

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
