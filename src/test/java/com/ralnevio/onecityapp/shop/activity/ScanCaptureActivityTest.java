/*
 * Exercises the barcode scanner screen through Robolectric's camera shadow. Each test draws a QR
 * or EAN-13 code with ZXing into a synthetic NV21 preview frame, feeds it to the screen's preview
 * callback and checks the outcome. A decoded web address opens the web screen and closes the
 * scanner, while other text is shown in place. The tests also cover the camera permission request,
 * its denial message, releasing the camera on pause, and the back button.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.wanbotongcheng.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ScanCaptureActivityTest {

	private static SoapServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() {
		TestSupport.newProcess();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The camera's NV21 preview frame (width x height) showing the code in its middle. */
	private static byte[] frame(Camera camera, BarcodeFormat format, String text) throws Exception {
		// The frame matches the preview size set on the camera, so the decoder reads it with the
		// dimensions it expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width;
		int h = size.height;
		// NV21 holds a full-size luma plane followed by interleaved chroma at quarter size, w × h
		// × 3 / 2 bytes in all; for example, 640 × 480 gives 307200 + 153600 = 460800.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, 0, w * h, (byte) 0xd0);
		// Chroma bytes are set to 128, the neutral value, so the frame carries no colour.
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		if (text != null) {
			// QR codes are drawn 300 × 300 and linear codes 300 × 120; the preview must be at
			// least as large as the encoded matrix, or the offsets below go negative or past the
			// array.
			BitMatrix code = new MultiFormatWriter().encode(text, format, 300,
					format == BarcodeFormat.QR_CODE ? 300 : 120,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			// These offsets centre the code, and integer division drops any odd pixel.
			int left = (w - code.getWidth()) / 2;
			int top = (h - code.getHeight()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					// Only the luma plane is written: dark modules as 0x10 and light ones as 0xf0,
					// against the 0xd0 background.
					nv21[(top + y) * w + left + x] = (byte) (code.get(x, y) ? 0x10 : 0xf0);
				}
			}
		}
		return nv21;
	}

	/** The screen as the system shows it: created, resumed, its preview surface made. */
	private static ScanCaptureActivity show(Intent intent) {
		ActivityController<ScanCaptureActivity> c = Robolectric.buildActivity(ScanCaptureActivity.class, intent).setup();
		ScanCaptureActivity scan = c.get();
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.scan_preview);
		// Calls each callback the screen registered on the preview holder, standing in for the
		// system creating the surface, so that the screen's surface code runs.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		return scan;
	}

	private static Camera camera(ScanCaptureActivity scan) {
		// Reads the screen's private mCamera field, which is null while no camera is open.
		return ReflectionHelpers.getField(scan, "mCamera");
	}

	private static Intent nextStarted() {
		// Read from the application, so starts made by any screen, including one hosted inside the
		// main container, are seen.
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void scanFromHomeOpensAWebAddressAndShowsOtherText() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		ECMainContainerActivity main = TestSupport.openMain();
		// The home page runs as a child activity of the main container, so its views are reached
		// through the local activity manager.
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.iv_left_group).performClick();
		Intent started = nextStarted();
		assertEquals(ScanCaptureActivity.class.getName(), started.getComponent().getClassName());

		ScanCaptureActivity scan = show(started);
		Camera camera = camera(scan);
		assertTrue(shadowOf(camera).isPreviewing());
		TextView result = (TextView) scan.findViewById(R.id.scan_result_tv);

		// Plain text is shown in the result view and the scanner stays open.
		shadowOf(camera).invokePreviewCallback(frame(camera, BarcodeFormat.QR_CODE, "万博同城会员卡 No.1001"));
		TestSupport.waitFor(() -> result.getVisibility() == View.VISIBLE);
		assertEquals("万博同城会员卡 No.1001", result.getText().toString());
		assertFalse(scan.isFinishing());

		// A web address opens the web screen with the decoded URL and the title extra, and the
		// scanner closes.
		shadowOf(camera).invokePreviewCallback(frame(camera, BarcodeFormat.QR_CODE, "http://www.example.com/goods/3"));
		TestSupport.waitFor(() -> scan.isFinishing());
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.com/goods/3", web.getStringExtra("url"));
		assertEquals("扫描结果", web.getStringExtra("title"));
	}

	@Test
	public void aFrameWithoutACodeWaitsForTheNextAndBarcodesAreReadToo() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		ScanCaptureActivity scan = show(new Intent(app(), ScanCaptureActivity.class));
		Camera camera = camera(scan);
		TextView result = (TextView) scan.findViewById(R.id.scan_result_tv);

		// A frame with no code; the sleep gives the decoder time to finish before the result view
		// is checked.
		shadowOf(camera).invokePreviewCallback(frame(camera, BarcodeFormat.QR_CODE, null));
		Thread.sleep(300);
		TestSupport.waitFor(() -> true);
		assertEquals(View.GONE, result.getVisibility());

		// An EAN-13 code with its check digit; the digits are shown like any other text that is
		// not an address, and nothing is started.
		shadowOf(camera).invokePreviewCallback(frame(camera, BarcodeFormat.EAN_13, "6901234567892"));
		TestSupport.waitFor(() -> result.getVisibility() == View.VISIBLE);
		assertEquals("6901234567892", result.getText().toString());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void itAsksForTheCameraAndLetsItGoOnLeaving() throws Exception {
		shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
		ActivityController<ScanCaptureActivity> c = Robolectric.buildActivity(ScanCaptureActivity.class).setup();
		ScanCaptureActivity scan = c.get();
		ShadowActivity.PermissionsRequest asked = shadowOf((Activity) scan).getLastRequestedPermission();
		// With the permission denied, the screen asks for it during setup and opens no camera.
		assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
		assertNull(camera(scan));

		// A denial leaves the scanner open with a message in the result view.
		scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		TextView result = (TextView) scan.findViewById(R.id.scan_result_tv);
		assertEquals(View.VISIBLE, result.getVisibility());
		assertEquals("没有相机权限，无法扫描", result.getText().toString());

		// After a grant, the result callback opens the camera, and pausing then releases it and
		// clears the field.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		Camera camera = camera(scan);
		c.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertNull(camera(scan));

		scan.findViewById(R.id.ec_back).performClick();
		assertTrue(scan.isFinishing());
	}
}
