package com.minolia.mqd;

import android.app.Activity;
import android.content.Intent;

import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.ui.guide.GenderGuideActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.splash.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric (README: mvn -q test -Dtest=StartApp): the launcher intent into
 * SplashActivity, through the device login and the gender guide into MainActivity, printing what
 * each resumed screen shows, then the requests the server saw (sys/config from the app's start-up
 * among them). With -Dmqd.api=URL it uses a running replacement server instead.
 */
public class StartApp extends AppTestBase {

    @Test
    public void run() {
        System.out.println("API base URL: " + new AppPreferences(RuntimeEnvironment.getApplication()).getEffectiveApiBaseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        print(launch(SplashActivity.class, launcher));
        Activity guide = follow(GenderGuideActivity.class);
        print(guide);
        guide.findViewById(R.id.onboarding_skip).performClick();
        print(follow(MainActivity.class));
        // With -Dmqd.api the server started by hand logs its requests on its own console.
        System.out.println("== server requests");
        for (String r : app.requests) {
            System.out.println("  " + r);
        }
    }

    private void print(Activity a) {
        for (int i = 0; i < 20; i++) {
            idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        System.out.println("== " + a.getClass().getSimpleName());
        for (String t : visibleTexts(a.getWindow().getDecorView())) {
            System.out.println("  " + t);
        }
    }
}
