/*
 * Lets the user write a short post, pick images and hand both to UploadPicService for publishing.
 * onCreate registers a receiver for the "com.sendforums.broadcast" action and onDestroy
 * unregisters it, so the receiver lives as long as the activity. Tapping the add-picture area
 * starts SelectImageActivity for a result, and the returned "imageurls" list replaces the field
 * and fills the grid. Tapping publish sends the trimmed text and that list to the service and
 * shows a progress dialog. The broadcast or a 16-second timer dismisses the dialog, and the
 * broadcast also shows a success toast and finishes the activity.
 */
package com.ralnevio.onecityapp.bbs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.bbs.adapter.ShareImageAdapter;
import com.ralnevio.onecityapp.bbs.service.UploadPicService;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protobuf.ProtoPlayer;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

public class SharePublishActivity extends Activity implements View.OnClickListener {

	/**
	 * 从拍照获取图片
	 */
	private static final int CAMERA = 100;

	/**
	 * 从图库获取图片
	 */
	private static final int PICTURE_LIB = 101;

	private TextView tv_title;
	private ImageButton btn_back;
	private RelativeLayout rl_add_pic;
	private GridView share_images;
	private EditText et_content;
	private ImageView img_add_pic;
	private Button btn_publish_submit;

	/**
	 * Paths picked in SelectImageActivity. The list starts empty, and each successful PICTURE_LIB
	 * result replaces the whole list instead of appending to it.
	 */
	private List<String> imageurls = new ArrayList<String>();

	/**
	 * File path that doPhoto reads from the MediaStore DATA column; it keeps its previous value if
	 * the query returns no cursor.
	 */
	private String picPath = null;

	/**
	 * Set by takePhoto to a new MediaStore entry for the camera to write into, or by doPhoto from
	 * a gallery result; doPhoto then queries it for the file path.
	 */
	private Uri photoUri;
	private ProgressDialog mProgressDialog;
	/**
	 * Account answer stored in DataCache under "protubufJoin", fetched once in initViews.
	 */
	private ProtoPlayer.AccountAnswer ansJoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_publish_layout);

		// The receiver is registered before the views are wired, so a completion broadcast can
		// reach this screen; it must stay paired with the unregisterReceiver in onDestroy, or
		// Android reports a leaked receiver.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.sendforums.broadcast");
		registerReceiver(receiver, mFilter);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		ansJoin = (ProtoPlayer.AccountAnswer) DataCache.getInstance().get("protubufJoin");
		rl_add_pic = (RelativeLayout) findViewById(R.id.rl_add_pic);
		share_images = (GridView) findViewById(R.id.share_images);
		et_content = (EditText) findViewById(R.id.et_publish_text);
		tv_title = (TextView) findViewById(R.id.ec_title);
		tv_title.setText("写说说");
		btn_back = (ImageButton) findViewById(R.id.ec_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The value 2 equals InputMethodManager.HIDE_NOT_ALWAYS; the keyboard is hidden
				// before finish so it does not linger over the previous screen.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
				finish();
			}
		});
		btn_publish_submit = (Button) findViewById(R.id.ec_title_right);
		btn_publish_submit.setVisibility(View.VISIBLE);
		btn_publish_submit.setText("发表");
		btn_publish_submit.setOnClickListener(this);

		rl_add_pic.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns here and leaves the previous imageurls and grid untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PICTURE_LIB:

			// This replaces the list rather than merging, so picking again shows only the new
			// selection.
			imageurls = data.getStringArrayListExtra("imageurls");

			// An empty or missing list leaves the grid hidden and the label unchanged.
			if (imageurls == null || imageurls.size() == 0) {

				return;
			}
			((TextView) findViewById(R.id.tv_add_pic)).setText("继续添加...");
			share_images.setVisibility(View.VISIBLE);
			// A new adapter is built on every result, so the grid shows exactly the latest list.
			ShareImageAdapter shareimageAdapter = new ShareImageAdapter(this, true);
			shareimageAdapter.setItems(imageurls);
			share_images.setAdapter(shareimageAdapter);

			break;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_title_right:

			String content = et_content.getText().toString().trim();

			// Publishing is refused only when both the trimmed text and the image list are empty.
			// For example, "  " with no images shows the toast, while "  " with one image goes on
			// with an empty content string.
			if ((content.length() == 0 || content == null)
					&& (imageurls == null || imageurls.size() == 0)) {
				Toast.makeText(this, "请输入内容或添加图片", Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent(this, UploadPicService.class);
			Log.i("info", "content:" + content);
			intent.putExtra("content", content);
			// The cast selects the Serializable overload of putExtra, because the declared type
			// List is not Serializable.
			intent.putExtra("imageurls", (ArrayList<String>) imageurls);
			startService(intent);

			// 关闭输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);

			// The dialog stays up until the success broadcast or the 16-second timer in
			// showProgress, whichever comes first.
			showProgress();

			break;
		case R.id.rl_add_pic:
			// 选择图片
			Intent intent1 = new Intent(this, SelectImageActivity.class);

			startActivityForResult(intent1, PICTURE_LIB);

			break;
		}
	}

	private void showProgress() {
		// The dialog is created once and reused; later calls only show it again if it is hidden.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, "正在发表，请稍候...");
		} else if (mProgressDialog.isShowing() == false) {
			mProgressDialog.show();
		}
		// Each call schedules its own dismissal after 16000 ms (16 s) on the main thread, so two
		// quick publishes leave two timers. The try/catch swallows an exception if the dialog's
		// window is gone by then.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 16000);
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		// 判断是否挂载了SD卡
		String storageState = Environment.getExternalStorageState();
		// The camera is launched only when external storage is mounted, because the output Uri is
		// created in MediaStore's external images table.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); // 调用系统相机
			ContentValues values = new ContentValues();
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values); // 创建一个图片文件的uri，用于保存照片
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // 将这个uri传递给相机，让相机拍照完成以后，把拍照得到的照片保存在这个uri所指向的图片文件中
			startActivityForResult(intent, CAMERA);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
			return;
		}

	}

	/**
	 * 处理从系统取出的图片
	 * 
	 * @param requestCode
	 * @param data
	 */
	private void doPhoto(int requestCode, Intent data) {
		// For gallery results the Uri comes from the result Intent; for any other request code,
		// the Uri set earlier by takePhoto is used.
		if (requestCode == PICTURE_LIB) { // 从图库获取图片

			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
		}
		String[] pojo = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle; the explicit close below runs
		// only on SDK versions below 14.
		Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
			if (Build.VERSION.SDK_INT < 14) {
				cursor.close();
			}
		}
		Log.i("info", "imagePath = " + picPath);
		// Only paths ending in .png, .PNG, .jpg or .JPG pass. A null path, or one ending in
		// ".jpeg" or ".Jpg", triggers the toast, and picPath keeps the value either way.
		if (!((picPath != null)
				&& (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath
						.endsWith(".JPG")))) {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sendforums.broadcast".equals(action)) {
				Toast.makeText(SharePublishActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				// finish only schedules teardown, so dismissing the dialog right after it still
				// takes effect.
				finish();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		}
	};
}
