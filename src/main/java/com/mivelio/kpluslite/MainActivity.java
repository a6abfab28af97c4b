/*
 * Each button creates a fresh fragment and swaps it into liteMainContent with replace. Only one
 * fragment is attached at a time and no back stack is kept, so Back leaves the activity.
 */
package com.mivelio.kpluslite;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mivelio.kpluslite.ui.home.HomeFragment;
import com.mivelio.kpluslite.ui.live.LiveFragment;
import com.mivelio.kpluslite.ui.vod.VodFragment;
import com.obteria.kplus.R;
import com.obteria.kplus.activity.ActivityLogin;

/**
 * The lite screens' home: the home, live and VOD fragments, one at a time, picked by a row of buttons. Given
 * act=login (the sign-in is no longer valid), it opens the program's sign-in.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lite_main);
        findViewById(R.id.liteTabHome).setOnClickListener(v -> show(new HomeFragment()));
        findViewById(R.id.liteTabLive).setOnClickListener(v -> show(new LiveFragment()));
        findViewById(R.id.liteTabVod).setOnClickListener(v -> show(new VodFragment()));
        // On recreation, the fragment manager restores the fragment that was shown, and adding
        // Home again would replace it.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
        // The same check keeps a rotation from opening the sign-in a second time.
        if (savedInstanceState == null && "login".equals(getIntent().getStringExtra("act"))) {
            startActivity(new Intent(this, ActivityLogin.class));
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.liteMainContent, fragment).commit();
    }
}
