/*
 * Builds its content view in code and adds the scan fragment to it only on first creation.
 */
package dvbscan;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import tv.norvator.htmlapp.dvb.ScanFragment;

/**
 * The DVB channel scan screen: hosts the scan fragment, which the set-top box's scan operation
 * updates.
 */
public final class DvbScanActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs an id so the fragment can be added to it and restored into it.
        container.setId(android.R.id.content + 1);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new ScanFragment())
                    .commit();
        }
    }
}
