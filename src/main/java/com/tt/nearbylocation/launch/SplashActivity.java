/*
 * Shows the splash layout and switches off the Dump logging gate. After a two-second delay posted
 * on a handler, it starts the home screen and finishes itself. onDestroy drops that pending
 * callback, so a splash closed early opens nothing. slideToTop runs an endless up-and-down bounce
 * on whatever view it is given.
 */
package com.tt.nearbylocation.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.tt.nearbylocation.R;
import com.tt.nearbylocation.home.HomeActivity;
import com.tt.nearbylocation.log.Dump;

public class SplashActivity extends Activity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// The flag is static, so logging stays off for the whole process until something calls
	// setEnableLog(true).
	Dump.setEnableLog(false);

	setContentView(R.layout.splash_activity_layout);

	final ImageView icon = (ImageView) findViewById(R.id.appIcon);

	// The runnable runs on the main thread after SPLASH_DISPLAY_LENGTH ms (2000, so two seconds).
	// It captures icon, which is why icon is final.
	handler.postDelayed(new Runnable() {

	    @Override
	    public void run() {

		icon.clearAnimation();
		/* Create an Intent that will start the home screen. */
		Intent mainIntent = new Intent(SplashActivity.this,
			HomeActivity.class);
		SplashActivity.this.startActivity(mainIntent);
		// finishing removes the splash from the back stack, so Back from the home screen does not
		// return here.
		SplashActivity.this.finish();
	    }
	}, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
	// A splash left early (Back) or rebuilt (rotation) opens no home screen of its own.
	handler.removeCallbacksAndMessages(null);
	super.onDestroy();
    }

    /**
     * The view moves up 100 pixels over 1000 ms and back down over the next 1000 ms, forever,
     * because the repeat mode is REVERSE and the count is INFINITE.
     */
    public void slideToTop(View view) {
	TranslateAnimation animate = new TranslateAnimation(0, // fromXDelta
		0, // toXDelta
		0, // fromYDelta
		-100); // toYDelta
	animate.setFillAfter(true);
	animate.setDuration(1000);
	animate.setRepeatCount(Animation.INFINITE);
	animate.setRepeatMode(Animation.REVERSE);
	view.startAnimation(animate);

    }

    private final int SPLASH_DISPLAY_LENGTH = 2000;
}
