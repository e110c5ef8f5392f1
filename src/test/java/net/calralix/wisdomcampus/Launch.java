package net.calralix.wisdomcampus;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.location.LocationClient;

import java.io.File;
import java.io.FileOutputStream;

import net.calralix.wisdomcampus.activity.SplashActivity;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app from App and SplashActivity against the server
 * stand-in, follows the activities it starts, prints the screen it reached and saves a PNG of it.
 * Not a test of the run (its name does not end in Test); run it with -Dtest=Launch (add -Dlaunch.returning=true to start as a
 * returning user, who has seen the guide; -Dlaunch.school=2 to start with the second seeded school).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        AppDriver.startServer();
        Context context = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("launch.returning")) {
            SharedPreferenceUtils.putBoolean(context, "is_first_open", "is_first_open", false);
        }
        SharedPreferenceUtils.putInt(context, "SCHOOL_TAB_INDEX.FILE", "SCHOOL_ID", Integer.getInteger("launch.school", 1));
        // the user allows what the app asks for, and the device stands on the seeded campus
        Shadows.shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationClient.setTestLocation(36.06, 103.83, "甘肃省", "兰州市", "城关区");
        AppDriver.runStartedServices();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity next;
        while ((next = AppDriver.followStarted(10000)) != null) {
            screen = next;
            AppDriver.runStartedServices();
        }
        AppDriver.settle();

        System.out.println("Screen reached: " + screen.getClass().getName());
        for (String text : AppDriver.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
