/*
 * Starts the app from its launcher intent and follows it through splash and the gender guide into
 * the manga tab. It checks that a device session token is stored on the way, and that the server
 * printed no Python traceback.
 */
package com.minolia.mqd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.minolia.mqd.data.prefs.AppPreferences;
import com.minolia.mqd.ui.guide.GenderGuideActivity;
import com.minolia.mqd.ui.main.MainActivity;
import com.minolia.mqd.ui.main.manga.MangaHomeFragment;
import com.minolia.mqd.ui.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void launcherCreatesDeviceSessionAndEndsOnMangaTab() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        launch(SplashActivity.class, launcher);
        // SessionHelper.intentAfterAuth: a fresh session goes through the gender guide first
        GenderGuideActivity guide = follow(GenderGuideActivity.class);
        // The token is already non-empty when the guide shows, so the device session is created
        // before the guide.
        assertFalse(new AppPreferences(guide).getToken().isEmpty());
        guide.findViewById(R.id.onboarding_skip).performClick();
        MainActivity main = follow(MainActivity.class);
        waitUntil("manga tab", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("manga");
            return f instanceof MangaHomeFragment && f.isVisible();
        });
        // An empty server output also passes, as when no server output was captured.
        assertTrue(serverOut.isEmpty() || serverOut.stream().noneMatch(l -> l.contains("Traceback")));
    }
}
