/*
 * Launches the app under Robolectric with native graphics and writes PNG screenshots. It picks the
 * launcher by querying the package manager, as a device does. By default it runs the phone
 * launcher until it finishes, captures it twice, then builds the activity the launcher started and
 * captures that too. kplus.start=tv switches the qualifiers to landscape television and uses the
 * leanback category, and lite does the same after starting the lite backend. Both of these capture
 * only the first screen. save lays out the decor view at display size and draws it into a bitmap.
 */
package com.obteria.kplus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mivelio.kpluslite.LiteBackendSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the backend stand-in and the program from its manifest (the
 * Application, then the launcher activity), and saves PNGs of the launcher's screen and of the
 * screen it opens into kplus.screenshots (default target/kplus-start). With -Dkplus.start=tv it starts
 * the TV launcher (LEANBACK_LAUNCHER) instead and saves its screen; with -Dkplus.start=lite the lite screens'
 * MainActivity (LEANBACK_LAUNCHER too) against the lite backend stand-in, and saves its home. Not a test: run it
 * with -Dtest=StartRunner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        StandInBackend.start();
        File out = new File(System.getProperty("kplus.screenshots", "target/kplus-start"));
        // The return value of mkdirs is not checked, so an output directory that already exists is
        // fine.
        out.mkdirs();

        boolean lite = "lite".equals(System.getProperty("kplus.start"));
        // lite implies tv, so the lite screens also resolve through LEANBACK_LAUNCHER and
        // television qualifiers.
        boolean tv = lite || "tv".equals(System.getProperty("kplus.start"));
        if (lite) LiteBackendSupport.start();
        // The "+" adds these qualifiers to the current configuration, so resources resolve as on a
        // landscape TV.
        if (tv) RuntimeEnvironment.setQualifiers("+land-television");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(tv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        String launcherClass = null;
        for (ResolveInfo info : launchers) {
            // Picks the first activity whose class is inside the lite package when lite is set, or
            // outside it otherwise, and ignores any further matches. If none match, launcherClass
            // stays null and the run stops at Class.forName.
            if (launcherClass == null && info.activityInfo.name.startsWith("com.mivelio.kpluslite.") == lite) launcherClass = info.activityInfo.name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launcherClass);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Launcher: " + launcherClass);

        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        // The lite screen is captured only once its progress bar is GONE.
        if (lite) LiteBackendSupport.waitFor(() -> first.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        save(first, new File(out, lite ? "lite-main.png" : tv ? "tv-launcher.png" : "1-launcher.png"));
        // The tv and lite runs stop after their single screenshot.
        if (tv) return;
        // The phone launcher finishes itself once loading is done, and the second shot records it
        // at that point.
        StandInBackend.waitFor(first::isFinishing);
        save(first, new File(out, "2-launcher-loaded.png"));

        Intent next = shadowOf(first).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity second = Robolectric.buildActivity(nextClass, next).setup().get();
        // 25 rounds of idling plus a 40 ms sleep, about one second, give the opened screen time to
        // receive its answers before it is captured.
        for (int i = 0; i < 25; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        save(second, new File(out, "3-" + nextClass.getSimpleName() + ".png"));
        System.out.println("Screens saved in " + out.getAbsolutePath());
    }

    private static void save(Activity activity, File file) throws Exception {
        // Idling first lets pending UI work run before the view is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The decor is measured exactly at the display's pixel size and laid out, so it fills the
        // bitmap and has bounds to draw within.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
