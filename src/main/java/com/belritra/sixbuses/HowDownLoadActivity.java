/*
 * Full-screen walkthrough on AbstractLinkActivity with no title bar; it shows a SplashView of
 * guide images and finishes when the last image is passed.
 */
package com.belritra.sixbuses;

import android.os.Bundle;

import com.belritra.sixbuses.custom.slpash.SplashView;
import com.belritra.sixbuses.view.base.AbstractLinkActivity;

public class HowDownLoadActivity extends AbstractLinkActivity {

	private SplashView guideDownload;
	private int downloadIntroduction = 0;

	@Override
	protected void onInitPresenters() {
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_howdownload;
	}

	@Override
	protected boolean isHome() {
		return false;
	}

	@Override
	protected boolean needTitle() {
		return false;
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		guideDownload = (SplashView) findViewById(R.id.guide_download);
		showImmersion();
		guideDownload
				.setListener(new com.belritra.sixbuses.custom.slpash.SplashView.SplashListener() {

					@Override
					public void onLastSplash() {
						finish();
					}
				});
		// Without an intent the default 0 is kept.
		if (getIntent() != null) {
			downloadIntroduction = getIntent().getIntExtra(
					"EXTRA_DOWNLOAD_INTRODUCTION", 0);
		}
		// 0 or a missing extra shows the four guard_download images; any other value shows the
		// three guard_site images.
		if (downloadIntroduction == 0) {
			guideDownload.setRes(new int[] { R.drawable.guard_download_1,
					R.drawable.guard_download_2, R.drawable.guard_download_3,
					R.drawable.guard_download_4 }, false);
		} else {
			guideDownload.setRes(new int[] { R.drawable.guard_site_2,
					R.drawable.guard_site_3, R.drawable.guard_site_4 }, false);
		}
	}

	@Override
	public void onPermissionGranted(int requestCode) {
	}

	@Override
	public void onPermissionNotGranted() {
	}
}
