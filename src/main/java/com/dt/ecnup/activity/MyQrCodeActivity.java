/*
 * Reads the user name and the stored QR image URL from SP_AppStatus once, in onCreate. It then
 * either loads the image through an ImageFetcher or shows the error text when no URL is stored.
 * The fetcher follows the activity lifecycle: work is allowed while resumed, cut short and flushed
 * on pause, and the cache is closed on destroy.
 */
package com.dt.ecnup.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dt.ecnup.utils.SP_AppStatus;

import net.pridera.framework.imgload.ImageCache;
import net.pridera.framework.imgload.ImageFetcher;

/**
 * Shows the signed-in user's QR card (the vcard QR URL stored at login or registration), which an
 * operator scans to hand out on-site prizes.
 */
public class MyQrCodeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mImgQrCode = null;
	private TextView mTxtUserName = null;
	private TextView mTxtError = null;

	private ImageFetcher mImgQrFetcher = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myqrcode);

		((TextView) findViewById(R.id.comm_txt_title)).setText("我的二维码");
		findViewById(R.id.comm_btn_left).setOnClickListener(this);

		mImgQrCode = (ImageView) findViewById(R.id.img_myqrcode);
		mTxtUserName = (TextView) findViewById(R.id.txt_qr_username);
		mTxtError = (TextView) findViewById(R.id.txt_qr_error);

		// Read once, so a name changed while this screen is open appears only after it is
		// reopened.
		mTxtUserName.setText(SP_AppStatus.getUserName());
		initImgQrFetcher();

		String qrUrl = SP_AppStatus.getVcardQrUrl();
		// A null or empty URL shows the error text instead of a blank image.
		if (TextUtils.isEmpty(qrUrl)) {
			mImgQrCode.setVisibility(View.GONE);
			mTxtError.setVisibility(View.VISIBLE);
		} else {
			mTxtError.setVisibility(View.GONE);
			mImgQrCode.setVisibility(View.VISIBLE);
			mImgQrFetcher.loadImage(qrUrl, mImgQrCode);
		}
	}

	private void initImgQrFetcher() {
		// The card is shown at most as wide as the screen.
		int imgWidth = getResources().getDisplayMetrics().widthPixels;
		// The cache is named "pic_qrcode". The 0.1f below gives the memory cache a tenth of the
		// app's available memory.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "pic_qrcode");
		cacheParams.setMemCacheSizePercent(this, 0.1f);
		mImgQrFetcher = new ImageFetcher(this, imgWidth);
		mImgQrFetcher.addImageCache(cacheParams);
		// No fade-in, so the card appears at once when loaded.
		mImgQrFetcher.setImageFadeIn(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets loading run again after onPause stopped it.
		mImgQrFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mImgQrFetcher.setExitTasksEarly(true);
		// Writes pending cache data so that reopening the screen can reuse the image instead of
		// fetching it again.
		mImgQrFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cache last, after onPause has already flushed it.
		mImgQrFetcher.closeCache();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comm_btn_left) {
			finish();
		}
	}
}
