// Test double, only until the mobile app's real ActivitySplash is built (issue 3): delete at that merge.
package com.obteria.kplus.activity;

import android.app.Activity;

public class ActivitySplash extends Activity {
}
