/*
 * Shows the guide_view SplashView and listens for its last page. When that page is reached,
 * onLastSplash records through SharedPreferencesUtils that first use is over, opens MainActivity
 * and finishes, so Back does not return to the guide.
 */
package com.belritra.sixbuses;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belritra.sixbuses.custom.slpash.SplashView;
import com.belritra.sixbuses.share.SharedPreferencesUtils;

public class GuideActivity extends AppCompatActivity implements
		SplashView.SplashListener {

	private SplashView splashView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		splashView = (SplashView) findViewById(R.id.guide_view);
		splashView.setListener(this);
	}
	@Override
	public void onLastSplash() {
		SharedPreferencesUtils.setIsFirstUse(this, false);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
