/*
 * Checks SplashActivity: a click on its icon starts an animation, and HomeActivity opens only when
 * the main-looper clock reaches two seconds, after which the splash finishes and the icon's
 * animation is cleared.
 */
package com.tt.nearbylocation.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tt.nearbylocation.PhoneRun;
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.home.HomeActivity;

import host.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashActivityTest extends PhoneRun {

    @Test
    public void splashSlidesItsIconAndOpensHomeAfterTwoSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View icon = splash.findViewById(R.id.appIcon);
        icon.performClick();
        assertNotNull(icon.getAnimation());

        // The 1900 ms and 100 ms steps bracket the delay: nothing has started at 1.9 s, and
        // HomeActivity has started at 2.0 s.
        Phone.idle(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        Phone.idle(Duration.ofMillis(100));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(icon.getAnimation());
    }
}
