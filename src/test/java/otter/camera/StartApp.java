package otter.camera;

import static org.robolectric.Shadows.shadowOf;
import static otter.camera.AppTestSupport.context;
import static otter.camera.AppTestSupport.server;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import otter.camera.activity.SplashActivity;

/**
 * README's start command, not part of the test run: starts the stand-in API server, launches the
 * app's start, SplashActivity, under Robolectric with its permissions granted, lets its routing run
 * and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        server();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
        System.out.println("Started " + SplashActivity.class.getSimpleName() + ", now showing "
                + screen.getClass().getSimpleName());
    }
}
