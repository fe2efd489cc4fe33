/*
 * Camera ownership follows the pause/resume cycle. onResume opens the camera once a preview
 * surface exists, or waits for surfaceCreated, and onPause releases it. onPreviewFrame lets only
 * one frame at a time through to a HandlerThread that runs decode. The result is posted back to
 * the main looper: a miss reopens the gate, and a hit goes to handleResult. mDecoding is the only
 * state the two threads coordinate on, and only the main thread touches it.
 */
package com.dt.ecnup.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dt.ecnup.models.ListEntity;
import com.dt.ecnup.utils.SP_AppStatus;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;
import java.util.regex.Pattern;

import net.pridera.framework.util.Loger;

/**
 * QR scanner. Preview frames are decoded one at a time on a decode thread; the first code found
 * opens the next screen and closes the scanner. An operator scanning a customer's card (its text
 * is the customer id, not a URL) gets that customer's activity list for prize claiming; any other
 * text is opened as a video page.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	private static final Pattern URL_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");

	private SurfaceView mSurfaceView = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; the camera preview needs a live surface.
	 */
	private boolean mHasSurface = false;
	private Camera mCamera = null;

	private HandlerThread mDecodeThread = null;
	private Handler mDecodeHandler = null;
	/**
	 * Decode results come back through this handler, so mDecoding and the UI are only touched on
	 * the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One reader is shared across frames. It is used only on the decode thread and reset after
	 * each attempt.
	 */
	private final QRCodeReader mReader = new QRCodeReader();
	/**
	 * True while a frame is being decoded or once a code was found; frames arriving meanwhile are
	 * dropped. Read and written on the main thread only.
	 */
	private boolean mDecoding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		((TextView) findViewById(R.id.comm_txt_title)).setText("扫一扫");
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);

		mDecodeThread = new HandlerThread("qr-decode");
		mDecodeThread.start();
		// Bound to the decode thread's looper, so Runnables posted here run off the main thread.
		mDecodeHandler = new Handler(mDecodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any gate left over from before the pause so that new frames get decoded.
		mDecoding = false;
		SurfaceHolder holder = mSurfaceView.getHolder();
		if (mHasSurface) {
			initCamera(holder);
		} else {
			// The camera cannot start without a surface, so surfaceCreated will call initCamera
			// instead.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is exclusive, so it is released on every pause and reopened in onResume.
		releaseCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// quit discards any decode Runnables still queued.
		mDecodeThread.quit();
	}

	private void initCamera(SurfaceHolder holder) {
		// Returns early when the camera is already open, for example when both onResume and
		// surfaceCreated reach here.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			// Camera.open() returns null when the device has no back-facing camera.
			if (mCamera == null) {
				showMsgToast("未找到可用的摄像头");
				return;
			}
			Camera.Parameters params = mCamera.getParameters();
			List<String> focusModes = params.getSupportedFocusModes();
			// Continuous focus is used only when the device offers it; otherwise the device
			// default stays.
			if (focusModes != null
					&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(params);
			}
			// Rotates only the on-screen preview for portrait. The frame bytes given to
			// onPreviewFrame stay unrotated.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			// Frame delivery starts here. Frames arrive on the thread that opened the camera,
			// which here is the main thread.
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			Loger.e("Camera open failed: " + e);
			// Releasing the half-set-up camera leaves mCamera null, so a later initCamera tries
			// again from scratch.
			releaseCamera();
			showMsgToast("无法打开摄像头，请检查相机权限");
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The callback is cleared before stopping so that no frame arrives for a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Drops frames while one is being decoded, after a code was found, and after the camera
		// was released.
		if (mDecoding || data == null || mCamera == null) {
			return;
		}
		// The size is read from the camera's current parameters on each frame, so width and height
		// match this buffer.
		Camera.Size size = camera.getParameters().getPreviewSize();
		if (size == null) {
			return;
		}
		// Set before posting, so frames that arrive before the result comes back are dropped.
		mDecoding = true;
		final int width = size.width;
		final int height = size.height;
		mDecodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A miss reopens the gate so the next frame gets tried.
						if (text == null) {
							mDecoding = false;
						} else if (!isFinishing()) {
							handleResult(text);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes the luminance plane of an NV21 frame; returns null when no QR code is found.
	 */
	private String decode(byte[] data, int width, int height) {
		try {
			// Uses the whole frame as the crop with no horizontal flip. Only the first
			// width*height bytes, the Y plane, are read.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			// HybridBinarizer turns the luminance values into black and white before QRCodeReader
			// searches for a code.
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs in finally, so the reader's state is cleared after both hits and misses.
			mReader.reset();
		}
	}

	private void handleResult(String text) {
		Loger.i("Scanned: " + text);
		// Stops the camera before leaving so no more frames come in.
		releaseCamera();
		String content = text.trim();
		Intent intent;
		if (SP_AppStatus.getOprType() != 0 && !URL_PATTERN.matcher(content).matches()) {
			// 工作人员扫描会员二维码：进入该会员的活动列表以领取奖品
			intent = new Intent(this, MessageListActivity.class);
			intent.putExtra("model", 1);
			intent.putExtra("user_id", content);
		} else {
			ListEntity entity = new ListEntity();
			// The scanned text becomes the entity's play URL, which the web view opens.
			entity.setPlayUrl(content);
			intent = new Intent(this, ScanWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list_entity", entity);
			bundle.putInt("source", 1);
			intent.putExtras(bundle);
		}
		startActivity(intent);
		// Finishing the scanner means pressing back on the next screen does not return here.
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a repeated surfaceCreated running the camera setup twice.
		if (!mHasSurface) {
			mHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared here; the camera itself is released in onPause.
		mHasSurface = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comm_btn_left) {
			finish();
		}
	}
}
