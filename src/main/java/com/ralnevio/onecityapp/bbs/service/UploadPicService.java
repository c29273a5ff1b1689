/*
 * Uploads the images named in an intent, then publishes a forum post with the addresses the server
 * returns. onHandleIntent stores the post text and image paths and sends a message to a Handler
 * built in onCreate. The handler starts up to two uploads, and each successful reply starts the
 * next remaining one. The raw and thumbnail addresses from each reply are collected, and once
 * there are as many as there are images, sendForumBBS and getForumBBS(0L) are called.
 */
package com.ralnevio.onecityapp.bbs.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.protobuf.sendRequest;
import com.ralnevio.onecityapp.im.utils.UploadPicUtilShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class UploadPicService extends IntentService implements UploadPicUtilShare.OnUploadProcessListener {

	/**
	 * Message codes for the handler; UPLOAD_INIT_PROCESS, UPLOAD_IN_PROCESS and TO_SELECT_PHOTO
	 * are received but take no action here.
	 */
	protected static final int TO_UPLOAD_FILE = 11;
	protected static final int UPLOAD_FILE_DONE = 12;
	public static final int TO_SELECT_PHOTO = 13; //选择照片
	
	private static final int UPLOAD_INIT_PROCESS = 14;	//初始化上传
	private static final int UPLOAD_IN_PROCESS = 15;	//正在上传中
	
	/**
	 * Read from the upload.url system property when each instance is created, falling back to the
	 * built-in address.
	 */
	private String requestURL = System.getProperty("upload.url", "http://upload.example/uploadify.php");
	
	private List<String> imageurls;
	private List<String> rawImages = new ArrayList<String>();
	private List<String> thbImages = new ArrayList<String>();
	// 帖子内容
	private String content;
	/**
	 * Position in imageurls of the next image to upload; toUploadPic sets it to the number of
	 * uploads already started.
	 */
	private int index;
	/**
	 * Used only by toUploadPic to cap the first batch at two uploads.
	 */
	private int maxCount = 0;
	private Handler handler;
	
	public UploadPicService() {
		super("uploadPicThread");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Built in onCreate with the no-argument constructor, so it is bound to the looper of the
		// thread running onCreate; all reply handling and the index updates run one message at a
		// time there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPLOAD_INIT_PROCESS:
					break;
				case UPLOAD_IN_PROCESS:
					break;
				case TO_UPLOAD_FILE:
					toUploadPic();
					break;
				case UPLOAD_FILE_DONE: // 上传结束
					if (msg.obj.toString().contains("http://")) {
						
						synchronized ("upload") {
							// Each successful reply starts the upload at index and moves index on,
							// so at most two uploads are in flight. Example with 4 images: the
							// first batch leaves index at 2; the first reply uploads image 2 and
							// sets index to 3, the second uploads image 3 and sets it to 4, and
							// later replies start nothing.
							if (index < imageurls.size()) {
								toUploadPic1();
								index += 1;
							}
						}

						// 响应格式: 原图地址|缩略图地址
						rawImages.add(msg.obj.toString().substring(0,msg.obj.toString().indexOf("|")).trim());
						// Together with the line above, this splits the reply at its first |: for
						// a reply of A | B, the raw list gets A and this list gets B after
						// trimming. A reply without | makes substring throw.
						thbImages.add(msg.obj.toString().substring(msg.obj.toString().indexOf("|") + 1, msg.obj.toString().length()).trim());
						System.out.println("rawImage: "+ msg.obj.toString().substring(0, msg.obj.toString().indexOf("|")));
						System.out.println("rawImage: "+ msg.obj.toString().substring(msg.obj.toString().indexOf("|") + 1, msg.obj.toString().length()));
						System.out.println("upload: 上传成功!");
						// Addresses are appended in the order replies arrive. The post is sent
						// once the raw count equals the image count, and a failed upload adds
						// nothing toward that count.
						if (rawImages.size() == imageurls.size()) {
							sendRequest.sendForumBBS(content, rawImages, thbImages);
							sendRequest.getForumBBS(0L);
						}
					} else {
						System.out.println("上传失败,请重新上传!");
						Toast.makeText(getApplicationContext(), "上传失败,请重新上传!", Toast.LENGTH_SHORT).show();
					}
					// Logged for every done message, whether the upload succeeded or failed.
					String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时："
							+ UploadPicUtilShare.getRequestTime() + "秒";
					Log.i("info", result);
					break;
				case TO_SELECT_PHOTO:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// With no images, the post is sent right away on the worker thread with the empty address
		// lists; otherwise the handler starts the uploads.
		content = intent.getStringExtra("content");
		imageurls = intent.getStringArrayListExtra("imageurls");
		// 如果没有图片就不上传
		if (imageurls == null || imageurls.size() == 0) {
			sendRequest.sendForumBBS(content, rawImages, thbImages);
			sendRequest.getForumBBS(0L);
			return;
		}
		// Upload work starts from the handler, not from this worker thread.
		handler.sendEmptyMessage(TO_UPLOAD_FILE);
	}

	/**
	 * 上传图片
	 */
	private void toUploadPic() {

		String fileKey = "Filedata";
		UploadPicUtilShare uploadUtil = UploadPicUtilShare.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		params.put("account_id", String.valueOf(Constants.INDUSTRY_ID));
		params.put("fr", "share_file");
		params.put("check", "nocheck");

		// Both counters restart on each batch. Example: with 5 images, two uploads start and index
		// is left at 2; with 1 image, the loop ends after it and index is left at 1.
		index = 0;
		maxCount = 0;
		// 先上传前两张，其余在上传结束后逐张上传
		for (String imageurl : imageurls) {
			// index is advanced before the upload call, so it always equals the number of uploads
			// started so far.
			index++;
			uploadUtil.uploadFile(imageurl, fileKey, requestURL, params);
			maxCount++;
			if (maxCount >= 2) {
				return;
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void toUploadPic1() {

		String fileKey = "Filedata";
		UploadPicUtilShare uploadUtil = UploadPicUtilShare.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		params.put("account_id", String.valueOf(Constants.INDUSTRY_ID));
		params.put("fr", "share_file");
		params.put("check", "nocheck");
		// Uploads the image at index without advancing it; the handler increments index after this
		// call.
		uploadUtil.uploadFile(imageurls.get(index), fileKey, requestURL, params);
	}

	/**
	 * 上传服务器响应回调
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {

		// Hands the reply to the handler, so processing runs there in order with the other
		// messages instead of on the thread that makes this callback.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		// Progress sizes are forwarded in arg1, but the handler takes no action on them.
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}
}
