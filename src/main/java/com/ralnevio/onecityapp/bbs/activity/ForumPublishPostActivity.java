/*
 * Lets a logged-in user write a forum post with a title, body text, a board and up to nine
 * pictures, then publishes it. The grid adapter's string list is the working set of local image
 * paths, with the ADD marker kept last while there is room; camera, album and preview results all
 * edit that list in place. On send, createimgsItem turns the list into upload items,
 * publishForumPost creates the post, and each picture is uploaded in parallel. Once every upload
 * succeeds, setPublishData tells the server, and JumpToSortActivity broadcasts a refresh and
 * closes. offSize and the static Bimp lists are shared with the album picker.
 */
package com.ralnevio.onecityapp.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.adapter.ForumPublishImgGridAdapter;
import com.ralnevio.onecityapp.bbs.adapter.ForumPublishSortAdapter;
import com.ralnevio.onecityapp.bbs.cache.DiskLruCache;
import com.ralnevio.onecityapp.bbs.cache.FileDeskAllocator;
import com.ralnevio.onecityapp.bbs.cache.ImageLoaderManager;
import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.bbs.model.ForumSortEntity;
import com.ralnevio.onecityapp.bbs.model.PublishImgItem;
import com.ralnevio.onecityapp.bbs.protocol.action.BBSForumCreateAction;
import com.ralnevio.onecityapp.bbs.protocol.action.BBSForumSetSuccessAction;
import com.ralnevio.onecityapp.bbs.protocol.result.BBSForumCreateResult;
import com.ralnevio.onecityapp.bbs.protocol.result.CommonResult;
import com.ralnevio.onecityapp.bbs.util.Bimp;
import com.ralnevio.onecityapp.bbs.util.BitmapUtil;
import com.ralnevio.onecityapp.bbs.util.IOUtil;
import com.ralnevio.onecityapp.bbs.util.UploadImgTask;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.utils.StringUtil;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.AsyncImageView;
import com.ralnevio.onecityapp.widget.MyGridView;
import com.ralnevio.onecityapp.widget.emoji.EmojiEditText;
import com.ralnevio.wanbotongcheng.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The TextWatcher is registered only on the title field, and only onTextChanged does anything.
 */
public class ForumPublishPostActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Intent extra key for a Serializable ForumSortEntity; when present, it preselects that board
	 * and shows its title.
	 */
	public static final String KEY_OBJ = "forumSortEntity";


	private static final int REQUEST_CODE_CAMERA = 1001;// 拍照
	private static final int REQ_CUSTOM_IMAGES_CODE = 1002;// 相册获取图片

	private ForumSortEntity forumSort;
	private List<ForumSortEntity> forumSorts;

	private TextView tv_sort;
	private EmojiEditText et_title;
	private EmojiEditText et_content;
	private MyGridView imgGridView;

	private String title;
	private String content;
	/**
	 * Rebuilt from the grid list by createimgsItem on every send tap, then handed to the create
	 * action and walked by pulishImgs.
	 */
	private List<PublishImgItem> images = new ArrayList<PublishImgItem>();// 发帖图片信息
	private ForumPublishImgGridAdapter imgGridAdapter;
	/**
	 * Set in camera() before the capture intent starts, because the result is read back from this
	 * path rather than from the returned Intent; that file is deleted after re-encoding.
	 */
	private String cameraFile;
	/**
	 * Cell edge in pixels from initParams, used both for the grid thumbnails and, doubled, as the
	 * decode target for camera shots.
	 */
	private int gridItmeWidth;
	private int gridItmeHeight;
	private static final int MAXIMGSIZE = 9;// GridView图片最大个数
	/**
	 * Written by selectPhoto as the number of free picture slots; it is public and static, and
	 * nothing in this class reads it back.
	 */
	public static int offSize = MAXIMGSIZE;// 剩余
	/**
	 * Marker entry standing for the "add picture" cell; clicking it opens the source popup instead
	 * of the preview.
	 */
	public static final String ADD = "footimg";
	/**
	 * Assigned only in resultForImages; initGridView declares a local of the same name.
	 */
	private List<String> dataList;
	public static final int REQ_SHOWIMG_CODE = 1003;

	private PopupWindow mPopupWindow;
	private LinearLayout ll_pop;
	private LoginEntity loginEntity;

	/**
	 * Index into forumSorts used as the post's board at publish time; it stays 0 (the first board)
	 * if nothing is preselected or picked.
	 */
	private int selectedPos; // 记录当前点击item

	/**
	 * Cleared in recyle during onDestroy, so that a late bbsforumpublish success no longer calls
	 * JumpToSortActivity.
	 */
	private boolean issend = true;//是否继续发送

	/**
	 * Points reported by the create result; only the no-picture path sets it, so a post with
	 * pictures keeps the previous value.
	 */
	private  int addJifen = 0;	//添加积分
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_activity_forum_publish);
		forumSort = (ForumSortEntity) getIntent().getSerializableExtra(KEY_OBJ);
		// forumSorts is iterated and indexed without a null check, so the home result must already
		// hold the board list.
		forumSorts = WiseSiteApplication.getContext().getHomeResult().forumSorts;
		initParams();
		initViews();
	}

	/**
	 * 参数初始化
	 */
	private void initParams() {
		int screenWidth = Util.getDisplayMetrics(this).widthPixels;
		// Three square columns from the screen width minus 55dp of spacing, e.g. 1080px at density
		// 3: (1080 - 165) / 3 = 305px.
		gridItmeWidth = (screenWidth - Util.dip2px(this, 55)) / 3;
		gridItmeHeight = gridItmeWidth;
	}

	/**
	 * initViews:界面初始化<br/>
	 */
	private void initViews() {
		tv_sort = (TextView) findViewById(R.id.forum_publish_post_choose_sort_tv);
		et_title = (EmojiEditText) findViewById(R.id.forum_publish_post_title);
		et_content = (EmojiEditText) findViewById(R.id.forum_publish_post_content);
		et_title.addTextChangedListener(this);
		findViewById(R.id.forum_publish_post_back).setOnClickListener(this);
		findViewById(R.id.forum_publish_post_sure).setOnClickListener(this);
		tv_sort.setOnClickListener(this);

		// 获取选中板块对象
		if (forumSort != null) {
			// Keeps the last matching index; if no board id matches, selectedPos stays 0 while the
			// label still shows the passed board's title.
			for (int i = 0; i < forumSorts.size(); i++) {
				if (forumSorts.get(i).getId() == forumSort.getId()) {
					selectedPos = i;
				}
			}
			tv_sort.setText(forumSort.getTitle());
		}

		initGridView();
	}

	/**
	 * 图片选择的gridview
	 */
	private void initGridView() {
		imgGridView = (MyGridView) findViewById(R.id.forum_publish_post_gridview);
		// Local list holding only the ADD marker, so an empty grid shows just the add cell.
		List<String> dataList = new ArrayList<String>();
		dataList.add(ADD);
		imgGridAdapter = new ForumPublishImgGridAdapter(this, dataList, new BitmapParam(gridItmeWidth, gridItmeHeight));
		imgGridView.setAdapter(imgGridAdapter);
		imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				closeKeyBoard();
				// Grid positions map one-to-one onto the adapter list, marker included.
				String url = imgGridAdapter.getmDataList().get(position);
				if (ADD.equals(url)) {
					showAddPicPop();
				} else {
					gotoShowImgs(position);
				}
			}
		});
	}

	/**
	 * 进入图片预览界面
	 *
	 * @param position
	 */
	private void gotoShowImgs(int position) {
		// Drops the marker before previewing; since ADD is always last, the clicked position still
		// matches the filtered list.
		ArrayList<String> imgs = new ArrayList<>();
		List<String> curimgs = imgGridAdapter.getmDataList();
		for (String obj : curimgs) {
			if (!ADD.equals(obj)) {
				imgs.add(obj);
			}
		}
		Intent intent = new Intent(this, ShowImagesActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("edit", true);
		intent.putStringArrayListExtra("imgurllist", imgs);
		startActivityForResult(intent, REQ_SHOWIMG_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.forum_publish_post_back: // 返回
				closeKeyBoard();
				finish();
				break;
			case R.id.forum_publish_post_sure: // 发贴
				// isLogined opens the login screen and returns false when no session exists, so
				// nothing is sent in that case.
				if (isLogined()) {// 判断是否登陆
					closeKeyBoard();
					title = et_title.getText().toString();
					content = et_content.getText().toString();
					// Runs before validation because the content check below accepts a post with
					// pictures but no text.
					createimgsItem();
					if (StringUtil.isNullWithTrim(title)) {
						Util.toast(this, "请输入标题");

					} else if (StringUtil.isNullWithTrim(content) && images.size() <= 0) {
						Log.e("info", StringUtil.isNullWithTrim(content) + ", " + images.size());
						Util.toast(this, "请输入内容或插入图片");
					} else {
						publishForumPost(); // 发布帖子
					}
				}
				break;
			case R.id.forum_publish_post_choose_sort_tv:
				// 选择板块
				closeKeyBoard();
				showChooseSortPop();
				break;
			default:
				break;
		}
	}

	/**
	 * 显示选择照片方式pop
	 * @function
	 */
	private void showAddPicPop() {
		View popView = LayoutInflater.from(this).inflate(R.layout.csl_publish_choose_pic_pop, null);
		// Full-screen popup whose dismiss area covers the space around the sliding panel.
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ll_pop = (LinearLayout) popView.findViewById(R.id.publish_choose_pic_ll);
		setPopupwindParams();

		popView.findViewById(R.id.publish_choose_pic_dismiss_ll).setOnClickListener(popOnclickListener);
		popView.findViewById(R.id.publish_choose_pic_cancel_ll).setOnClickListener(popOnclickListener);
		popView.findViewById(R.id.publish_choose_pic_album).setOnClickListener(popOnclickListener);
		popView.findViewById(R.id.publish_choose_pic_camera).setOnClickListener(popOnclickListener);
	}

	/**
	 * Shared by both popups; each show replaces mPopupWindow, so a dismiss always acts on the
	 * latest one.
	 */
	private View.OnClickListener popOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.publish_choose_pic_dismiss_ll:
					dismissPopupWindow();
					break;
				case R.id.publish_choose_pic_album: // 相册
					selectPhoto();
					dismissPopupWindow();
					break;
				case R.id.publish_choose_pic_camera: // 拍照
					camera();
					dismissPopupWindow();
					break;
				case R.id.publish_choose_pic_cancel_ll:
					dismissPopupWindow();
					break;

				case R.id.forum_publish_choose_sort_dismiss_ll:
					dismissPopupWindow();
					break;
				case R.id.forum_publish_choose_sort_cancel:
					dismissPopupWindow();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 显示选择板块的pop
	 * @function
	 */
	private void showChooseSortPop() {
		View popView = LayoutInflater.from(this).inflate(R.layout.csl_publish_choose_sort_pop, null);
		mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ll_pop = (LinearLayout) popView.findViewById(R.id.forum_publish_choose_sort_pop_ll);

		setPopupwindParams();

		popView.findViewById(R.id.forum_publish_choose_sort_dismiss_ll).setOnClickListener(popOnclickListener);
		popView.findViewById(R.id.forum_publish_choose_sort_cancel).setOnClickListener(popOnclickListener);

		GridView gridivew_sort = (GridView) popView.findViewById(R.id.forum_publish_choose_sort_pop_gv);
		ForumPublishSortAdapter adapter = new ForumPublishSortAdapter(this, forumSorts);
		adapter.setSelectedPos(selectedPos);
		gridivew_sort.setAdapter(adapter);
		gridivew_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismissPopupWindow();
				selectedPos = position;
				tv_sort.setText(forumSorts.get(position).getTitle());
			}
		});
	}

	/**
	 * 设置popup窗口参数
	 */
	private void setPopupwindParams() {
		// Focusable and outside-touchable with a transparent PaintDrawable (color 0), so taps
		// outside close the popup and the back key reaches it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// 透明背景
		PaintDrawable dw = new PaintDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.showAtLocation(et_title, Gravity.BOTTOM, 0, 0);
		// Slides ll_pop up from one panel height below to its resting place over 300ms;
		// setFillAfter keeps it at the end position.
		TranslateAnimation upAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		upAnimation.setDuration(300);
		upAnimation.setFillAfter(true);
		ll_pop.startAnimation(upAnimation);
	}

	/**
	 * 消失弹出框
	 */
	private void dismissPopupWindow() {
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			// Nulling the field makes a second dismiss call a no-op.
			mPopupWindow = null;
		}
	}

	/**
	 * 选取图片
	 * @function
	 */
	private void selectPhoto() {
		// Clears the picker's static selections so that Bimp.selpic holds only the new picks when
		// resultForImages reads it.
		Bimp.drr.clear();
		Bimp.selpic.clear();
		// Counts the marker as free, e.g. three pictures plus ADD gives 9 - 4 + 1 = 6 slots.
		offSize = MAXIMGSIZE - imgGridAdapter.getmDataList().size()
				+ 1;
		Intent intent = new Intent(this, SelPicDictionaryActivity.class);
		startActivityForResult(intent, REQ_CUSTOM_IMAGES_CODE);
	}

	/**
	 * 拍照
	 * @function
	 */
	private void camera() {
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		// 缓存目录
		File fileDir = FileDeskAllocator.allocateAvaterDir(this, false);
		// Timestamped name in the allocated directory; EXTRA_OUTPUT makes the camera write there,
		// and the returned Intent may then be null.
		String name = System.currentTimeMillis() + ".png";
		// 创建文件
		File file = new File(fileDir, name);
		cameraFile = file.getPath();
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(file));
		startActivityForResult(getImageByCamera, REQUEST_CODE_CAMERA);
	}

	/**
	 * onActivityResult:照相或发布图片返回<br/>
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @function
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the grid list untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_CAMERA: {// 相机
					// 添加图片
					if (null != cameraFile) {
						BitmapParam param = new BitmapParam();
						// Decodes a sampled bitmap near twice the cell size, then rotates it by
						// the EXIF degree so the saved copy is upright.
						param.setDesHeight(gridItmeWidth * 2);
						param.setDesWidth(gridItmeHeight * 2);
						Bitmap tmpBitmap = BitmapUtil.getSampleBitmap(cameraFile, param);
						int degree = BitmapUtil.readPictureDegree(cameraFile);
						if (degree > 0) {
							Matrix matrixs = new Matrix();
							matrixs.setRotate(degree);
							tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(),
									tmpBitmap.getHeight(), matrixs, true);
						}
						// Re-encodes into the image disk cache under a new timestamped name, so
						// the raw capture can be deleted afterwards.
						String target = System.currentTimeMillis() + ".png";
						String localfile = DiskLruCache.createFilePath(ImageLoaderManager
								.getInstance(this).getmDiskCacke().getLocalCacheDir(), target);
						try {
							writeBitmapToFile(tmpBitmap, localfile);
							// Inserts before the last entry, the ADD marker; if the list then
							// passes nine, the marker is dropped, e.g. 8 pictures + ADD becomes 9
							// pictures and no add cell.
							imgGridAdapter.getmDataList().add(imgGridAdapter.getmDataList().size() - 1, localfile);
							if (imgGridAdapter.getmDataList().size() > MAXIMGSIZE) {
								imgGridAdapter.getmDataList().remove(imgGridAdapter.getmDataList().size() - 1);
							}
							// Resetting the adapter forces every cell to redraw with the new list.
							imgGridView.setAdapter(imgGridAdapter);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// 删除照相生成的图片
						IOUtil.deleteFile(new File(cameraFile));
					}
					break;
				}
				case REQ_CUSTOM_IMAGES_CODE: { // 返回相册获取的图片
					resultForImages();
					break;
				}
				case REQ_SHOWIMG_CODE: {
					// The preview hands back the paths the user kept; the list is replaced
					// wholesale and the marker re-appended.
					List<String> reimgs = (List<String>) data.getStringArrayListExtra("returnimgurllist");
					imgGridAdapter.getmDataList().clear();
					imgGridAdapter.getmDataList().addAll(reimgs);
					imgGridAdapter.getmDataList().add(ADD);
					imgGridAdapter.notifyDataSetChanged();
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * 相册返回结果处理
	 * @function
	 */
	private void resultForImages() {
		//	加载选择图片到集合
		for (int i = 0; i < Bimp.selpic.size(); i++) {
			// Same insert-before-marker rule as the camera path, applied to each picked path in
			// order.
			imgGridAdapter.getmDataList().add(imgGridAdapter.getmDataList().size() - 1, Bimp.selpic.get(i));
			if (imgGridAdapter.getmDataList().size() > MAXIMGSIZE) {
				imgGridAdapter.getmDataList().remove(imgGridAdapter.getmDataList().size() - 1);
			}
		}
		dataList = imgGridAdapter.getmDataList();
		// A fresh adapter is built over the same list object rather than calling
		// notifyDataSetChanged.
		imgGridView.setAdapter(null);
		imgGridAdapter = null;
		imgGridAdapter = new ForumPublishImgGridAdapter(this, dataList, new BitmapParam(gridItmeWidth, gridItmeHeight));
		imgGridView.setAdapter(imgGridAdapter);
		System.gc();
	}

	/**
	 * Chooses PNG when the file name contains "PNG" in any case and JPEG otherwise, at quality
	 * 100; returns false for a null bitmap, and the stream is closed even if compress throws.
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, String file) throws IOException, FileNotFoundException {
		boolean isSucess = false;

		if (bitmap == null) {
			isSucess = false;
		} else {
			OutputStream out = null;
			try {
				out = new BufferedOutputStream(new FileOutputStream(file), 8 * 1024);

				String name = file.substring(file.lastIndexOf("/") + 1);
				Bitmap.CompressFormat mCompressFormat = null;
				if (!name.toUpperCase().contains("PNG")) {
					mCompressFormat = Bitmap.CompressFormat.JPEG;
				} else {
					mCompressFormat = Bitmap.CompressFormat.PNG;
				}
				isSucess = bitmap.compress(mCompressFormat, 100, out);
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
		return isSucess;
	}

	private boolean isLogined() {
		boolean flag = true;
		// The session entity is read from DataCache under "isLogined"; its id is later parsed as
		// the user id.
		loginEntity = (LoginEntity) DataCache.getInstance().get("isLogined");
		if (loginEntity == null) {
			flag = false;
			Intent intent = new Intent(this, ECLoginActivity.class);
			startActivity(intent);
		}
		return flag;
	}

	private void publishForumPost() {
		showProgress("发贴中,请稍候...", false);
		// First step: creates the post on the server, with the board taken from forumSorts at
		// selectedPos.
		BBSForumCreateAction action = new BBSForumCreateAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"bbsforumcreate");
		action.setTitle(title);
		action.setContent(content);
		action.setUserId(Integer.valueOf(loginEntity.id));
		action.setTypeId(forumSorts.get(selectedPos).getId());
		action.setImages(images);
		ProtocolManager.getProtocolManager().submitAction(action);
		action.setActionListener(new SoapAction.ActionListener<BBSForumCreateResult>() {
			@Override
			public void onError(int resultCode) {
				Util.toast(ForumPublishPostActivity.this, "发贴失败！");
				dismissProgress();
			}

			@Override
			public void onSucceed(BBSForumCreateResult result) {
				// flag 1 means the post was created; with pictures, the success toast waits until
				// the uploads and setPublishData finish.
				if (result.flag == 1) {
					if (!images.isEmpty()) {
						pulishImgs(images, result.id);
					} else {
						// addJifen arrives as a string and is parsed twice; null or non-positive
						// values leave zero points.
						if(result.addJifen!=null&&Integer.valueOf(result.addJifen)>0){
							addJifen = Integer.valueOf(result.addJifen);
						}else{
							addJifen = 0;
						}
						JumpToSortActivity();
					}
				} else {
					Util.toast(ForumPublishPostActivity.this, "发贴失败！");
					dismissProgress();
				}
			}
		});
	}

	/**
	 * 发贴成功与否 （更新服务器）
	 * @param forumId
	 * @param userId
	 * @function
	 */
	private void setPublishData(int forumId, int userId) {
		// Final step, run only after every picture upload reports "1": marks the forum id as
		// published for the user.
		BBSForumSetSuccessAction action = new BBSForumSetSuccessAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"bbsforumpublish");
		action.setForumId(forumId);
		action.setUserId(userId);
		action.setActionListener(new SoapAction.ActionListener<CommonResult>() {

			@Override
			public void onSucceed(CommonResult result) {
				if (issend) {
					JumpToSortActivity();
				}
			}

			@Override
			public void onError(int resultCode) {
				dismissProgress();
				Util.toast(ForumPublishPostActivity.this, "发贴失败");
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/**
	 * 处理要上传的图片信息
	 * @function
	 */
	private void createimgsItem() {
		// Cleared first so repeated send taps never accumulate items; a list holding only the
		// marker yields no pictures.
		images.clear();
		if (imgGridAdapter == null || imgGridAdapter.getmDataList() == null ||
				imgGridAdapter.getmDataList().size() <= 1) {
			return;
		}
		for (int i = 0; i < imgGridAdapter.getmDataList().size(); i++) {
			PublishImgItem item = new PublishImgItem();
			String local = imgGridAdapter.getmDataList().get(i);
			if (StringUtil.isNullWithTrim(local) || ADD.equals(local)) {
				continue;
			}
			item.setLocalFile(imgGridAdapter.getmDataList().get(i));// 获取图片文件
			// The index is the grid position, so names look like millis_2_15.png for the third
			// cell and user 15, with thumbnail thb_millis_2_15.png.
			String filename = createFileName(i, Integer.valueOf(loginEntity.id));
			item.setUrl(filename);
			item.setThumb_url(createThumbFileName(filename));
			images.add(item);
		}
	}

	/**
	 * 创建上传文件名
	 * @function
	 */
	private String createFileName(int index, int userId) {
		return System.currentTimeMillis() + "_" + index + "_" + userId + ".png";
	}

	/**
	 * 创建上传缩略图文件名
	 * @function
	 */
	private String createThumbFileName(String filename) {
		return "thb_" + filename;
	}

	// 已完成上传的图片数与待上传图片总数
	int ptcsize = 0;
	int psize = 0;

	/**
	 * 发布图片
	 *
	 * @param fileList
	 * @param forumId
	 */
	private void pulishImgs(List<PublishImgItem> fileList, int forumId) {
		if (fileList.isEmpty()) {
			return;
		}
		ptcsize = 0;
		// All uploads start at once, so completion order is not fixed and only the count matters.
		psize = fileList.size();
		for (PublishImgItem publishImgItem : fileList) {
			uploadimg(forumId, publishImgItem);
		}
	}

	private void uploadimg(int forumId, PublishImgItem publishImgItem) {
		UploadImgTask task = new UploadImgTask() {
			@Override
			public void onDataPostExecute(String result) {
				// Only uploads that report "1" count, so the server is told the post is complete
				// once every picture is up; a failed one leaves it unpublished.
				if ("1".equals(result)) {
					ptcsize++;
					if (ptcsize >= psize) {
						setPublishData(forumId, Integer.valueOf(loginEntity.id));
					}
				} else {
					dismissProgress();
					Util.toast(ForumPublishPostActivity.this, "发贴失败");
				}
			}

			@Override
			public void onDataProgressUpdate(Integer values) {

			}
		};
		// Arguments are passed as local path, server file name and thumbnail name, in that order.
		task.execute(publishImgItem.getLocalFile(), publishImgItem.getUrl(), publishImgItem.getThumb_url());
	}

	private void JumpToSortActivity() {
		dismissProgress();
		if(addJifen > 0){
			Util.toast(ForumPublishPostActivity.this, "发贴成功, 获得"+addJifen+"个积分");
		}else {
			Util.toast(ForumPublishPostActivity.this, "发贴成功");
		}
		// The 800ms delay lets the toast show before the list refresh broadcast is sent and this
		// screen closes.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("com.forumsortfragment.refresh");//发送刷新帖子列表
				sendBroadcast(intent);
				finish();
			}
		}, 800);
	}

	/**
	 * recycle:释放掉cache和静态内存.<br/>
	 * @function
	 */
	private void recyle() {
		// Cleared first so a pending publish callback stops before the views are torn down.
		issend = false;
		Bimp.drr.clear();
		Bimp.selpic.clear();

		try {
			// Any failure here, such as a cell without an AsyncImageView, is swallowed so
			// onDestroy always completes.
			for (int i = 0; i < imgGridView.getChildCount(); i++) {
				View view = imgGridView.getChildAt(i);
				AsyncImageView img = (AsyncImageView) view.findViewById(R.id.image);
				img.setImageBitmap(null);
			}
			//回收缓存中的bitmap
			for (int i = 0; i < imgGridAdapter.getmDataList().size(); i++) {
				// Keys are the grid paths, the ADD marker included, matching how the image loader
				// cached them.
				String key = imgGridAdapter.getmDataList().get(i);
				ImageLoaderManager.getInstance(this).removeCacheBitmap(key);
			}
			//提醒系统及时回收
			System.gc();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recyle runs after super.onDestroy, so the grid's views are still referenced but no
		// longer shown.
		recyle();
	}

	private void closeKeyBoard() {
		try {
			InputMethodManager manager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can be null when no view has focus; the resulting exception is
			// caught and logged.
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only warns at 30 or more characters, once for each change, and does not cut the text.
		if (et_title.getLength() >= 30) {
			Util.toast(this, "标题最多允许30个字");
		}
	}

}
