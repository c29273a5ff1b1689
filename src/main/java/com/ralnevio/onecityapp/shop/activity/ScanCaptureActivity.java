/*
 * The camera is opened in onResume once permission is held and released in onPause. The preview
 * starts only when both the camera and the surface exist, so whichever comes second calls
 * startPreview. Frames arrive one at a time through setOneShotPreviewCallback. Each is decoded on
 * a single-thread executor, and back on the UI thread the next one-shot callback is set, so at
 * most one frame is decoded at once. mPermissionDenied stops onResume from asking again after a
 * refusal.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.utils.ScanUtils;
import com.ralnevio.wanbotongcheng.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫一扫。
 * Shows the back camera's preview and reads QR codes and barcodes from its frames: each preview
 * frame (NV21) is decoded with zxing on a worker thread, and the next frame is asked for until one
 * holds a code. A web address opens WebViewActivity (and this screen closes); any other text is
 * shown on the screen while scanning goes on. Without the camera permission it asks for it.
 */
public class ScanCaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CAMERA = 1;

	private TextView mResultTv;
	private SurfaceHolder mHolder;
	private boolean mHasSurface;
	private boolean mPermissionDenied;
	private Camera mCamera;
	private ExecutorService mDecoder;
	/**
	 * One reader reused for every frame; only the decoder thread calls it.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_capture_activity);
		mResultTv = (TextView) findViewById(R.id.scan_result_tv);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHolder = ((SurfaceView) findViewById(R.id.scan_preview)).getHolder();
		mHolder.addCallback(this);
		// A single thread means the shared reader never runs two decodes at once.
		mDecoder = Executors.newSingleThreadExecutor();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// The permission dialog itself pauses and resumes the screen, so without this flag a
			// refusal would be asked again at once, over and over.
			if (!mPermissionDenied) {
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			}
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// An empty result array means the request was interrupted; it is treated like a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			mPermissionDenied = true;
			showText(getString(R.string.scan_no_camera_permission));
		}
	}

	@Override
	protected void onPause() {
		// Released before super.onPause; a decode still in flight is then dropped because mCamera
		// no longer matches its camera.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Queued decodes are discarded; one already running still posts its result, which the
		// isFinishing check drops.
		mDecoder.shutdownNow();
		super.onDestroy();
	}

	private void openCamera() {
		// Both onResume and the permission result may call this; an open camera is kept.
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open() gives the first back-facing camera or null when there is none, and
			// throws RuntimeException when the camera is busy or unavailable.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			showText(getString(R.string.scan_no_camera));
			return;
		}
		// Rotates only the on-screen preview; the frame data handed to decode keeps the sensor's
		// orientation.
		mCamera.setDisplayOrientation(90);
		if (mHasSurface) {
			startPreview();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before stopping, so no frame is delivered for a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		try {
			// The display must be set before startPreview; the first one-shot callback is armed
			// after preview starts.
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			showText(getString(R.string.scan_no_camera));
			return;
		}
		mCamera.startPreview();
		mCamera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Whichever of surface and camera is ready second starts the preview.
		mHasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	/** One preview frame: decoded off the UI thread; no code in it asks for the next frame. */
	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {
		// The size is read now, while the camera is still open; it may be released before the
		// decode runs.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		mDecoder.execute(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Drops results from a camera already closed or replaced, so the next
						// callback is never set on a released camera.
						if (mCamera != camera || isFinishing()) {
							return;
						}
						if (text != null) {
							handleDecode(text);
						}
						// handleDecode finishes the screen for a web address; otherwise the next
						// frame is requested, so plain text shows the latest code found while
						// scanning goes on.
						if (!isFinishing()) {
							camera.setOneShotPreviewCallback(ScanCaptureActivity.this);
						}
					}
				});
			}
		});
	}

	/** The text of the code in an NV21 frame (its luminance plane comes first), or null. */
	private String decode(byte[] data, int width, int height) {
		// The whole luminance plane, width by height bytes from offset 0, not mirrored: a 640x480
		// frame uses the first 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// Most frames hold no readable code, so this is the usual outcome.
			return null;
		} finally {
			// reset clears the reader's state before the next frame.
			mReader.reset();
		}
	}

	private void showText(String text) {
		mResultTv.setText(text);
		mResultTv.setVisibility(View.VISIBLE);
	}

	/**
	 * 处理扫描结果
	 */
	public void handleDecode(String result) {
		if (ScanUtils.isURL(result)) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", result);
			intent.putExtra("title", getString(R.string.shopcls_scan_result));
			// finish() follows so that going back from the web page skips the scanner.
			startActivity(intent);
			finish();
		} else {
			showText(result);
		}
	}
}
