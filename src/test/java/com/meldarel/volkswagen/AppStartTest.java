/*
 * Drives the app's start under Robolectric with native graphics. start resets the backend and the
 * app's singletons. It then launches the launcher activity, or the activity named by the activity
 * system property, and starts every activity the app goes on to request. Finally it renders the
 * last one's window to a PNG and prints its visible texts. signedOutStartShowsTheWelcomePages
 * checks that a fresh launch forwards to the home screen, whose welcome pager has more than one
 * page.
 */
package com.meldarel.volkswagen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.meldarel.volkswagen.controllers.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: `mvn test -Dtest=AppStartTest#start [-Dactivity=.controllers.home.HomeActivity]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void start() throws Exception {
        Host.backend();
        String name = System.getProperty("activity", "");
        Activity activity;
        if (name.isEmpty()) {
            activity = Host.launch();
        } else {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            // A name starting with a dot is resolved against the package name, so
            // .controllers.home.HomeActivity gets the package name prefixed; any other name is
            // taken as a full class name.
            activity = Host.start(new Intent().setComponent(new ComponentName(pkg, name.startsWith(".") ? pkg + name : name)));
        }
        Activity next;
        // follow returns null once nothing new was requested, so the loop ends on the first screen
        // that forwards nowhere.
        while ((next = Host.follow()) != null) {
            activity = next;
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        // mkdirs creates the target directory when it is missing; its false result for an existing
        // directory is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " -> " + file.getAbsolutePath());
        for (String text : Host.texts(root)) {
            System.out.println("  " + text);
        }
    }

    @Test
    public void signedOutStartShowsTheWelcomePages() throws Exception {
        Host.backend();
        Host.launch();
        // Right after backend() nobody is signed in, so the launcher activity is expected to
        // forward to HomeActivity.
        Activity home = Host.follow();
        assertNotNull(home);
        assertEquals(HomeActivity.class, home.getClass());
        // Cast to the support ViewPager, which this app's ViewPager extends, so either class in
        // the layout passes.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.application_hints_view_pager);
        assertTrue(pager.getAdapter().getCount() > 1);
    }
}
