/*
 * Checks that the launcher resolves to the home screen, and that its button opens the saved-songs
 * list. It also checks that Back starts the exit screen for a result, and that a RESULT_OK answer
 * finishes the home screen.
 */
package com.rennoto.birthdaysongwithname.splash_exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.rennoto.birthdaysongwithname.R;
import com.rennoto.birthdaysongwithname.splash_exit.activities.ExitActivity;
import com.rennoto.birthdaysongwithname.splash_exit.activities.MyCreationActivity;
import com.rennoto.birthdaysongwithname.splash_exit.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensHomeThenListAndExitScreenWhoseOkClosesTheApp() {
        // Resolving a launcher intent limited to this package shows which activity the manifest
        // makes the entry point.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);

        SplashActivity home = Robolectric.setupActivity(SplashActivity.class);
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.btnMyCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Back only starts the exit screen; the home screen stays open until a result arrives.
        home.onBackPressed();
        ShadowActivity.IntentForResult exit = shadow.getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        assertFalse(home.isFinishing());

        // Feeding back the same intent with RESULT_OK matches the request code, so the home screen
        // finishes.
        shadow.receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }
}
