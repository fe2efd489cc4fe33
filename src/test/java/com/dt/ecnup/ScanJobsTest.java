/*
 * Robolectric tests that run the QR scanner end to end: the main screen's scan button opens
 * MipcaActivityCapture, the test raises its preview surface so it opens the camera, then feeds the
 * shadow camera NV21 frames drawn from a ZXing QR code until the scanner finishes and starts the
 * next screen. Device logon must come first, since the scanned URL is judged against the
 * check-code URL it stores, and newStudent signs a customer in for the favourite calls. Results
 * are read from the opened screen's views, its WebView's last loaded URL and the StandIn server's
 * favourite count.
 */
package com.dt.ecnup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.dt.ecnup.activity.MainActivity;
import com.dt.ecnup.activity.MipcaActivityCapture;
import com.dt.ecnup.activity.R;
import com.dt.ecnup.activity.ScanWebViewActivity;
import com.dt.ecnup.utils.DeviceLogonHandler;
import com.dt.ecnup.utils.SP_AppStatus;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Scanning a video code: the play page under the check-code URL, its favourite, and a foreign URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

	/**
	 * Preview and code size in pixels; the same values set the camera's preview size and size the
	 * frame buffer, so the two stay in step.
	 */
	private static final int W = 320, H = 240;

	@Before
	public void setUp() {
		StandIn.setUp();
	}

	@Test
	public void scanVideoCodeOpensThePlayPageAndTogglesItsFavourite() throws Exception {
		// Device logon first, so the stored check-code URL starts with the StandIn base URL that
		// the scanned code uses.
		logonDevice();
		MessageJobsTest.newStudent();
		String url = StandIn.server().baseUrl() + "play.do?qr=102";
		ScanWebViewActivity page = (ScanWebViewActivity) scanFromMain(url);
		View fav = page.findViewById(R.id.button_midright);
		// the play info came back
		StandIn.waitFor(() -> fav.getVisibility() == View.VISIBLE);
		assertEquals(102, page.mListEntity.getQrId());
		// The loaded page is the scanned URL with the device id, the user id and isr=1 appended in
		// that order.
		assertEquals(url + "&tid=" + SP_AppStatus.getDeviceId() + "&cid=" + SP_AppStatus.getUserId() + "&isr=1",
				shadowOf((WebView) page.findViewById(R.id.scan_webview)).getLastLoadedUrl());
		int favs = StandIn.server().favCount(102);
		// Two clicks toggle the favourite: the count rises by one, then returns to its starting
		// value.
		fav.performClick();
		StandIn.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(favs + 1, StandIn.server().favCount(102));
		fav.performClick();
		StandIn.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(favs, StandIn.server().favCount(102));
	}

	@Test
	public void framesWithoutACodeAreSkippedAndAForeignUrlShowsTheUrlError() throws Exception {
		logonDevice();
		MessageJobsTest.newStudent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottom_btn_2).performClick();
		MipcaActivityCapture capture = (MipcaActivityCapture) StandIn.next(main);
		Camera camera = openCamera(capture);
		// Ten blank frames, each followed by a 30 ms pause and an idle of the main looper, so any
		// decode result would have been posted and handled.
		for (int i = 0; i < 10; i++) {
			shadowOf(camera).invokePreviewCallback(frame(null));
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(capture.isFinishing());
		assertNull(shadowOf(capture).peekNextStartedActivity());

		// A URL outside the check-code prefix still opens the page screen, which then shows the
		// URL error, hides the favourite button and loads nothing.
		scan(capture, "http://example.org/mvp/play.do?qr=102");
		Activity page = StandIn.next(capture);
		assertEquals(View.VISIBLE, page.findViewById(R.id.txt_url_error).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.button_midright).getVisibility());
		assertNull(shadowOf((WebView) page.findViewById(R.id.scan_webview)).getLastLoadedUrl());
	}

	/** Main screen → 扫一扫, shows the camera a QR code holding text; returns the screen it opens. */
	static Activity scanFromMain(String text) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bottom_btn_2).performClick();
		MipcaActivityCapture capture = (MipcaActivityCapture) StandIn.next(main);
		openCamera(capture);
		scan(capture, text);
		return StandIn.next(capture);
	}

	/** The surface comes up, so the scanner opens the camera; gives it a preview size. */
	static Camera openCamera(MipcaActivityCapture capture) {
		// Calling surfaceCreated on every registered callback gives the scanner the same signal as
		// a surface coming up, which is when it opens the camera.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// mCamera is private, so reflection reads it; the scanner must already be previewing by
		// now.
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Parameters p = camera.getParameters();
		// Setting the size lets the preview callback read each frame as W by H.
		p.setPreviewSize(W, H);
		camera.setParameters(p);
		return camera;
	}

	/** Preview frames showing a QR code of text until the scanner closes. */
	static void scan(MipcaActivityCapture capture, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(capture, "mCamera");
		byte[] frame = frame(text);
		// One frame is fed per poll until the scanner starts finishing, since it may pass over
		// frames before one decodes.
		StandIn.waitFor(() -> {
			if (!capture.isFinishing()) {
				shadowOf(camera).invokePreviewCallback(frame);
			}
			return capture.isFinishing();
		});
	}

	/** An NV21 frame: the QR code (or nothing, for null) in the luminance plane, grey chroma. */
	static byte[] frame(String text) throws Exception {
		// NV21 holds W*H luminance bytes followed by half as many chroma bytes: 320*240*3/2 =
		// 115200 in all. Filling with 128 leaves the chroma neutral grey.
		byte[] nv21 = new byte[W * H * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, W, H);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Dark modules become 0 and every other pixel 255; with null text the whole
				// luminance plane is 255, a blank white frame.
				nv21[y * W + x] = (byte) (m != null && m.get(x, y) ? 0 : 255);
			}
		}
		return nv21;
	}

	/** A first launch's device registration, which hands the app the check-code URL. */
	static void logonDevice() throws Exception {
		SP_AppStatus.setConfigGradesVer("0");
		SP_AppStatus.setConfigKnowledgesVer("0");
		// The upload's reply is awaited by polling the check-code URL it stores.
		new DeviceLogonHandler().UploadDeviceInfo();
		StandIn.waitFor(() -> SP_AppStatus.getCheckCodeUrl().startsWith(StandIn.server().baseUrl()));
	}
}
