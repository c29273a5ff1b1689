/*
 * Shows and edits the logged-in member's profile: head image, nickname, signature, sex, birthday
 * and city. On start a background query fills the text views from the server. Each row opens a
 * child screen for result, and the returned value is written back into its view. A new head image
 * comes from the camera or a cropped gallery pick; it is uploaded right away, and the upload
 * callbacks pass through mHandler. Saving reads the current text of the views and the chosen city
 * and submits them in one change request, which runs only after at least one editable row has been
 * tapped.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.im.utils.UploadPicUtil;
import com.ralnevio.onecityapp.im.utils.UploadPicUtil.OnUploadProcessListener;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.MemberProfileChangeAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.MemberProfileQueryAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.City;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.PersonSelfEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.MemberProfileChangeResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.MemberProfileQueryResult;
import com.ralnevio.onecityapp.shop.model.ImageItem;
import com.ralnevio.onecityapp.utils.CompBitmap;
import com.ralnevio.onecityapp.utils.FileUtils;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.widget.CircleImageView;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for every row in the layout and as the upload progress listener
 * handed to UploadPicUtil.
 */
public class MySelfSettingActivity extends BaseActivity implements OnClickListener, OnUploadProcessListener{
	private RelativeLayout  head_item, nickname_item, sign_item, sex_item,
			age_item, city_item;
	private PersonSelfEntity personSelf;
	private ImageView returnIv;
	private CircleImageView mCircleImageView;
	private TextView nicknameTv, signContentTv, sexNameTv, ageSettingTv,
			citySettingTv, saveTv;
	/**
	 * Becomes true the first time an editable row is tapped, and never goes back to false; the
	 * save button does nothing while it is false.
	 */
	private boolean isCheck = false;
	private PopupWindow mHeadImageWindow;
	/**
	 * Holds the city picked in this session; when it is null, saving falls back to the province
	 * and city ids of the loaded profile.
	 */
	private City city;// 保存市
	private Uri photoUri;
	public   final static int TO_SELECT_PHOTO = 13;
	private DisplayImageOptions mImageOptions;
	private static final int CAMERA = 100;
	private static final int PICTURE_LIB = 101;
	/**
	 * Output file for the gallery crop; on a successful pick its absolute path becomes pathStr and
	 * is uploaded.
	 */
	private File sdcardTempFile;
	/**
	 * Local path of the image to upload: the saved camera thumbnail or the crop output file.
	 */
	private String  pathStr;
	protected static final int TO_UPLOAD_FILE = 11;
	protected static final int UPLOAD_FILE_DONE=12;
	/**
	 * Remote address returned by a successful upload; it is sent as the head image on save, so it
	 * stays null if nothing was uploaded in this session.
	 */
	private String  headImagePath;
	private CustomTweenProgressDialog mProgressDialog;
	private static final int UPLOAD_INIT_PROCESS=14;
	private static final int UPLOAD_IN_PROCESS=15;
	/**
	 * Upload endpoint, read from the "upload.url" system property with a built-in fallback.
	 */
	private String  requestURL=System.getProperty("upload.url", "http://upload.example/uploadify.php");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_myselfsetting_main);	
		ImageLoaderOptions  allImageLoaderOptions=new  ImageLoaderOptions();
		// The default head icon fills all three image slots of the loader options.
		mImageOptions = allImageLoaderOptions.getLoaderOptions(R.drawable.my_head_default_icon, R.drawable.my_head_default_icon, R.drawable.my_head_default_icon);
		initView();
	}

	private void initView() {
		RelativeLayout chang_password_rl=(RelativeLayout)findViewById(R.id.chang_password_rl);
		head_item = (RelativeLayout) findViewById(R.id.head_item);
		nickname_item = (RelativeLayout) findViewById(R.id.nickname_item);
		sign_item = (RelativeLayout) findViewById(R.id.sign_item);
		sex_item = (RelativeLayout) findViewById(R.id.sex_item);
		age_item = (RelativeLayout) findViewById(R.id.age_item);
		city_item = (RelativeLayout) findViewById(R.id.city_item);
		RelativeLayout address_item = (RelativeLayout) findViewById(R.id.address_show_rl);
		returnIv = (ImageView) findViewById(R.id.return_iv);
		mCircleImageView = (CircleImageView) findViewById(R.id.self_head_img);
		nicknameTv=(TextView)findViewById(R.id.nickname_setting_tv);
		signContentTv=(TextView)findViewById(R.id.signContentTv);
		sexNameTv=(TextView)findViewById(R.id.sex_name_tv);
		ageSettingTv=(TextView)findViewById(R.id.age_setting_tv);
		citySettingTv=(TextView)findViewById(R.id.city_setting_tv);
		saveTv=(TextView)findViewById(R.id.save_tv);
		saveTv.setTextColor(getResources().getColor(R.color.gray_8d));
		chang_password_rl.setOnClickListener(this);
		returnIv.setOnClickListener(this);
		head_item.setOnClickListener(this);
		nickname_item.setOnClickListener(this);
		sign_item.setOnClickListener(this);
		sex_item.setOnClickListener(this);
		age_item.setOnClickListener(this);
		city_item.setOnClickListener(this);
		saveTv.setOnClickListener(this);
		address_item.setOnClickListener(this);
        // The query starts before the temp file is created; the file is only needed once the
        // gallery picker opens.
        queryInfoThread();
        // The name is "tmp_pic_" followed by the calling thread's CPU time in milliseconds and
        // ".jpg".
        sdcardTempFile = new File(Environment.getExternalStorageDirectory(), "tmp_pic_"+SystemClock.currentThreadTimeMillis() + ".jpg");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_iv:
			finish();System.gc();
			break;
		case R.id.save_tv:
			// Save is a no-op until setIsCheck has run, so a screen that was only viewed never
			// sends a change request.
			if (isCheck) {
				changeInfoThread();
			}
			break;
		case R.id.head_item:
			// Each editable row marks the form as changed before it opens, even if the child
			// screen is cancelled; the address and password rows do not.
			setIsCheck();
			initHeadPopwindow();
			break;
		case R.id.nickname_item:
			setIsCheck();
			Intent  nameIntent=new Intent(MySelfSettingActivity.this,PhoneSettingActivity.class);
			nameIntent.putExtra("flag", 606);
			nameIntent.putExtra("content", nicknameTv.getText().toString().trim());
			// The child screen is expected to finish with the same number as its result code,
			// because onActivityResult switches on resultCode; here 606 is both the request code
			// and the value onActivityResult expects back.
			startActivityForResult(nameIntent, 606);
			break;
		case R.id.sign_item:
			setIsCheck();
			Intent  signIntent=new Intent(MySelfSettingActivity.this,SignSettingActivity.class);
			String signContent=signContentTv.getText().toString().trim();
			if (signContent==null) {
				signContent="";
			}
			signIntent.putExtra("content", signContent);
			startActivityForResult(signIntent, 306);
			break;
		case R.id.sex_item:
			setIsCheck();
			Intent sexIntent=new Intent(MySelfSettingActivity.this,SexSettingActivity.class);
			startActivityForResult(sexIntent, 203);
			break;
		case R.id.age_item:
			setIsCheck();
			Intent  birthdayIntent=new Intent(MySelfSettingActivity.this,BirthdaySettingActivity.class);
			birthdayIntent.putExtra("birthday", ageSettingTv.getText().toString());
			startActivityForResult(birthdayIntent, 841);
			break;
		case R.id.city_item:
			setIsCheck();
			Intent  proviceIntent=new Intent(MySelfSettingActivity.this,ProvinceActivity.class);
			// The "comein" extra of 213 matches the result code that onActivityResult handles for
			// a city pick.
			proviceIntent.putExtra("comein", 213); 
			startActivityForResult(proviceIntent, 213);
			break;
		case R.id.address_show_rl:
			Intent  addressIntent=new Intent(MySelfSettingActivity.this,AddressListActivity.class);
			startActivity(addressIntent);
			break;
		case R.id.chang_password_rl:
			Intent  changPassIntent=new Intent(MySelfSettingActivity.this,ChangePasswordActivity.class);
			startActivity(changPassIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Created as an activity field with no Looper argument, so it is bound to the main thread and
	 * runs the upload callbacks there, where views can be touched.
	 */
	private Handler  mHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOAD_FILE_DONE:
				// A success is recognised only by the server reply containing "upload"; that reply
				// string is then used as the image address.
				if (msg.obj.toString().contains("upload")) {
					UploadPicUtil.getSmallBitmap(pathStr);
					headImagePath=msg.obj.toString();
					ImageLoader.getInstance().displayImage(headImagePath, mCircleImageView, mImageOptions);
					Toast.makeText(MySelfSettingActivity.this, "上传成功,请保存!", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(MySelfSettingActivity.this, "上传失败,请重新上传!", Toast.LENGTH_SHORT).show();
				}
				break;
			// Sent from onActivityResult once pathStr is set, so the upload starts after the
			// result callback returns.
			case TO_UPLOAD_FILE: 
				toUploadPic();
				break;
			// UPLOAD_INIT_PROCESS and UPLOAD_IN_PROCESS land here, so size and progress messages
			// are received but not shown.
			default:
				break;
			}
			super.handleMessage(msg);
		}; 
	}; 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Profile child screens are told apart by the result code they return (203, 213, 306, 606,
		// 841); camera and gallery come back as RESULT_OK and are then split by request code.
		switch (resultCode) {
		case 203:
			int sex=data.getIntExtra("sex", 0);
			switch (sex) {
			case 1:
				sexNameTv.setText("男");
				break;
			case 2:
				sexNameTv.setText("女");
				break;
			default:
				break;
			}
			break;
		case 213:
			// The "name" extra is placed before the dash and the City's own name after it, so "A"
			// and a city named "B" show "A-B".
			city = (City) data.getExtras().getSerializable("list_values");
			String cityName = data.getExtras().getString("name");
			citySettingTv.setText(cityName+"-"+city.name);
		break;
		case 306: 
			String signStr=data.getExtras().getString("content");
			signContentTv.setText(signStr);
			break;
		case 606:
			String name=data.getExtras().getString("real_name");
			nicknameTv.setText(name);
			break;
		case 841:
			String birthday=data.getExtras().getString("birthday");
			ageSettingTv.setText(birthday);
			break;
		case Activity.RESULT_OK:
			switch (requestCode) {
			// doPhoto sets pathStr; if it returns early pathStr keeps its previous value, which
			// may be null.
			case CAMERA: // 拍照
				doPhoto(requestCode, data);
				if (pathStr!=null) {
					mHandler.sendEmptyMessage(TO_UPLOAD_FILE);
				}else {
					Toast.makeText(MySelfSettingActivity.this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
				}
				break;
			// The gallery result is not read from the Intent; the cropped image was already
			// written to sdcardTempFile through EXTRA_OUTPUT.
			case PICTURE_LIB:// 从相册中选择
				pathStr=sdcardTempFile.getAbsolutePath();
				if (pathStr!=null) {
					mHandler.sendEmptyMessage(TO_UPLOAD_FILE);
				}else {
					Toast.makeText(MySelfSettingActivity.this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			break;

		}
	}

	/**
	 * Turns a camera result into a saved JPEG and sets pathStr to it. The null checks apply only
	 * to gallery requests; for the camera the thumbnail is read straight from the "data" extra.
	 */
	private void doPhoto(int requestCode, Intent data) {
		if (requestCode == PICTURE_LIB) {
			if (data == null) {
				Toast.makeText(MySelfSettingActivity.this, "选择图片文件出错",
						Toast.LENGTH_LONG).show();
				return;
			}
			photoUri = data.getData();
			if (photoUri == null) {
				Toast.makeText(MySelfSettingActivity.this, "选择图片文件出错",	Toast.LENGTH_LONG).show();
				return;
			}
		}
		// The current wall-clock time in milliseconds serves as the file name, so a photo taken at
		// 1700000000000 is saved as that number plus ".jpg" under FileUtils.SDPATH.
		String name = String.valueOf(System.currentTimeMillis());
		// The capture Intent sets no EXTRA_OUTPUT, so the camera app returns only a small
		// thumbnail bitmap under "data".
		Bitmap mBitmap = (Bitmap) data.getExtras().get("data");
		pathStr = FileUtils.SDPATH + name + ".jpg";
		FileUtils.saveBitmap(mBitmap, name,this);
		ImageItem takePhotoItem=new ImageItem();
		takePhotoItem.setBitmap(mBitmap);
		takePhotoItem.setImagePath(pathStr);
		
		// The photo is also added to the shared CompBitmap.tempSelectBitmap list, which other
		// screens can read.
		CompBitmap.tempSelectBitmap.add(takePhotoItem);
	}

	/**
	 * Builds a new bottom popup with the head-image options each time the row is tapped, wires its
	 * rows through initPopView, and shows it over this activity's window.
	 */
	@SuppressLint("InlinedApi") 
	private void initHeadPopwindow() {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = li.inflate(R.layout.personset_headimg_ppwindow, null, true);
		initPopView(menuView);
		// The last argument makes the window focusable, so it takes key and touch input while
		// shown.
		mHeadImageWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		mHeadImageWindow.setTouchable(true);
		mHeadImageWindow.setOutsideTouchable(true);
		// A background drawable is set because older platform versions only dismiss on outside
		// touches when the window has one.
		mHeadImageWindow.setBackgroundDrawable(new BitmapDrawable());
		// 加動畫
	       LinearLayout ll_pop=(LinearLayout)menuView.findViewById(R.id.linearLayout1);
	        ll_pop.setAnimation(AnimationUtils.loadAnimation(this,
	                R.anim.slide_in_from_bottom));
	        
		// Returning false leaves every touch to the popup's normal handling.
		mHeadImageWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mHeadImageWindow.showAtLocation(returnIv, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Wires the popup rows: two of them only dismiss it, one opens the gallery crop and one opens
	 * the camera. Each action dismisses the window after it starts the next screen.
	 */
	private void initPopView(View v) {
		LinearLayout all_llyout = (LinearLayout) v.findViewById(R.id.all_llyout);
		LinearLayout photo_llyout = (LinearLayout) v.findViewById(R.id.photo_llyout);
		LinearLayout shot_llyout = (LinearLayout) v.findViewById(R.id.shot_llyout);
		LinearLayout call_llyout = (LinearLayout) v	.findViewById(R.id.call_llyout);
		call_llyout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHeadImageWindow.dismiss();
			}
		});
		all_llyout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mHeadImageWindow.dismiss();
			}
		});
		photo_llyout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for a gallery image cropped square (aspect 1:1) to 200 by 200 pixels and
				// written to sdcardTempFile.
				Intent intent = new Intent(Intent.ACTION_PICK);
		        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");// 调用Gallery显示本地图片
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
		        intent.putExtra("crop", "true");
	            intent.putExtra("aspectX", 1);
	            intent.putExtra("aspectY", 1);
	            intent.putExtra("outputX", 200);
	            intent.putExtra("outputY", 200);
		        startActivityForResult(intent,PICTURE_LIB);
				mHeadImageWindow.dismiss();
			}
		});
		shot_llyout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				mHeadImageWindow.dismiss();
			}
		});
	}
	/**
	 * Starts the camera only when external storage is mounted, since the photo is saved there
	 * afterwards.
	 */
	private void takePhoto() {
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent,CAMERA);
		} else {
			Toast.makeText(MySelfSettingActivity.this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Idempotent: only the first call changes the flag and recolours the save button.
	 */
	private void setIsCheck() {
		if (!isCheck) {
			isCheck=true;
			saveTv.setTextColor(getResources().getColor(R.color.light_gray_23));
		}
		
	}
	/**
	 * Uploads pathStr as a multipart file under the field "Filedata" with three fixed form fields;
	 * this activity receives the progress and result callbacks.
	 */
	private void toUploadPic() {
		String fileKey = "Filedata";
		UploadPicUtil uploadUtil = UploadPicUtil.getInstance();;
		uploadUtil.setOnUploadProcessListener(this);
		Map<String, String> params = new HashMap<String, String>();
		// account_id carries Constants.INDUSTRY_ID, not the member's id.
		params.put("account_id", String.valueOf(Constants.INDUSTRY_ID)); 
		params.put("fr", "chat_icon");
		params.put("check", "nocheck");
		uploadUtil.uploadFile(pathStr,fileKey, requestURL,params);
	}
	
	/**
	 * Copies a queried profile into the views, skipping null values and, for signature and
	 * nickname, the literal text "null" so that it is never shown.
	 */
	private void setSelfInfo(PersonSelfEntity info){
		//设置头像
		if (info.headimage!=null) {
			ImageLoader.getInstance().displayImage(info.headimage, mCircleImageView, mImageOptions);
		}
		//设置签名内容
		if (info.isign!=null&&!info.isign.equals("null")) {
			signContentTv.setText(info.isign);
		}
		//设置呢称
		if (info.nickname!=null&&!info.nickname.equals("null")) {
			nicknameTv.setText(info.nickname);
		}
		//设置性别
		
		switch (info.sex) {
		case 0:
			sexNameTv.setText("未知"); 
			break;
		case 1:
			sexNameTv.setText("男"); 
			break;
		case 2: 
			sexNameTv.setText("女");
			break;
		default:
			break;
		} 
		//设置年龄	
		if (info.birthday!=null) {
			ageSettingTv.setText(info.birthday);
		}
		//设置城市
		if (info.city!=null&&info.province!=null) {
			citySettingTv.setText(info.province+"-"+info.city);
		}
		  
	}
	/**
	 * Shows a progress dialog and, on a worker thread, builds one profile change request from the
	 * current screen values. On success it caches the returned login entity, broadcasts the
	 * login-state change and closes the screen; otherwise it shows a message for the info code.
	 */
	private void changeInfoThread() {
		mProgressDialog = new CustomTweenProgressDialog(MySelfSettingActivity.this, "正在保存中...");
        mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MemberProfileChangeAction action = new MemberProfileChangeAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"memberprofilechange");
				// Reads the cached login under "isLogined" without a null check, unlike
				// queryInfoThread.
				LoginEntity  result=  (LoginEntity) DataCache.getInstance().get("isLogined");  
				action.setUserId(result.id);
				action.setHeadImage(headImagePath);
				action.setNickName(nicknameTv.getText().toString().trim());
				action.setIsign(signContentTv.getText().toString().trim());
				// Sex is mapped back from its displayed text: "男" gives 1, "女" gives 2, and
				// anything else, including "未知", gives 0.
				String sex=sexNameTv.getText().toString().trim();
				if (sex.equals("男")) {
					action.setSex(1);
				}else if (sex.equals("女")) {
					action.setSex(2);
				}else {
					action.setSex(0);
				}
				action.setBirthday(ageSettingTv.getText().toString());
				// A freshly picked city sends its parent id as the province and its own id as the
				// city; with neither a pick nor a loaded profile, no location is set.
				if (city!=null) {
					action.setprovinceId(city.nparentid);
					action.setCityId(city.nid);
				}else if (personSelf!=null) {
					action.setprovinceId(personSelf.province_id);
					action.setCityId(personSelf.city_id);
				}
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<MemberProfileChangeResult>() {
					@Override
					public void onSucceed(MemberProfileChangeResult result) {
						// Success needs both flag 1 and info 500; for example, flag 1 with info
						// 504 shows the duplicate-nickname message.
						if (result.flag==1&&result.info==500) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
							// The cache entry under "isLogined" is replaced so that other screens
							// read the updated profile.
							DataCache.getInstance().put("isLogined", result.loginEntity);
							Intent  intentstate=new Intent("csl.loginchangstate.broadcast");
				        	sendBroadcast(intentstate);
							finish();System.gc();
						}else {
							mProgressDialog.dismiss();
							mProgressDialog = null;
							switch (result.info) {
							case 501:
								Toast.makeText(MySelfSettingActivity.this, "参数不正确", Toast.LENGTH_SHORT).show();
								break;
							case 502:
								Toast.makeText(MySelfSettingActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
								break; 
							case 504:
								Toast.makeText(MySelfSettingActivity.this, "昵称已存在", Toast.LENGTH_SHORT).show();
								break;
							case 505:
								Toast.makeText(MySelfSettingActivity.this, "账号已被锁定", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
							
						}

					}

					@Override
					public void onError(int resultCode) {
						// Any transport-level failure only closes the dialog and asks the user to
						// retry; the screen stays open.
						mProgressDialog.dismiss();
						mProgressDialog = null;
						Toast.makeText(MySelfSettingActivity.this, "保存失败,请重试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	} 
	
	/**
	 * Loads the profile on a worker thread behind a progress dialog. Without a cached login it
	 * queries user id 0. A reply with info 500 and flag 1 fills the views and keeps the entity in
	 * personSelf for the save fallback, and the dialog is closed on every outcome.
	 */
	private void queryInfoThread() {
		mProgressDialog = new CustomTweenProgressDialog(MySelfSettingActivity.this, "正在获取个人信息");
        mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MemberProfileQueryAction action = new MemberProfileQueryAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"memberprofilequery");
				LoginEntity  result=  (LoginEntity) DataCache.getInstance().get("isLogined");  
				if(result!=null){
					action.setUserId(Integer.valueOf(result.id));
				}else{
					action.setUserId(0);
				}
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<MemberProfileQueryResult>() {
					@Override
					public void onSucceed(MemberProfileQueryResult result) {
						// A success with a null profile leaves the views as they are and
						// personSelf as null.
						if (result.info==500&&result.flag==1) {
							personSelf=result.getPersonSelf();
							if (personSelf!=null) {
								setSelfInfo(personSelf);
							}
						} else {
							switch (result.info) {
							case 502:
								Toast.makeText(MySelfSettingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
								break;
							case 503:
								Toast.makeText(MySelfSettingActivity.this, "接口异常", Toast.LENGTH_SHORT).show();
								break; 
							case 504:
								Toast.makeText(MySelfSettingActivity.this, "当前用户已被锁定，请联系平台进行解锁", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
							
						}
                        mProgressDialog.dismiss();
						mProgressDialog = null;
					}

					@Override
					public void onError(int resultCode) {
                        mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				});
			}
		}).start();
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		mHandler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		mHandler.sendMessage(msg);
	}
	

}
