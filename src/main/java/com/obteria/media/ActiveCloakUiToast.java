/*
 * Runnable that shows the agent's static warningMessage as a long toast on the given activity.
 * Because it creates and shows a Toast, run it on the activity's UI thread.
 */
package com.obteria.media;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows the agent's development-library warning as a toast on the activity's UI thread.
 */
class ActiveCloakUiToast implements Runnable {

    private final ActiveCloakAgent agent;
    private final Activity activity;

    ActiveCloakUiToast(ActiveCloakAgent agent, Activity activity) {
        this.agent = agent;
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, ActiveCloakAgent.warningMessage, Toast.LENGTH_LONG).show();
    }
}
