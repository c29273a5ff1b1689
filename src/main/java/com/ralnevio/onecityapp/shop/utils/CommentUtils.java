/*
 * Singleton that sends two requests through actions built once and reused: a comment upload
 * ("submitcomments") with a progress dialog and result toasts, and a page-count report
 * ("flowcount") whose result is ignored. Each call re-adds every parameter to the shared action,
 * stamps the device's current time and submits through ProtocolManager. uploadComment can swap in
 * a caller's listener, which then stays attached for later calls made without one, since the
 * default is set only in the constructor.
 */
package com.ralnevio.onecityapp.shop.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.action.CommentUploadAction;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CommentUtils {
	
	private static CommentUtils mCommentUtils;
	
	private CommentUploadAction mUploadAction;
	private ProgressDialog mProgressDialog;
	/**
	 * Reused for every uploadCount call; no listener is set, and parseJson throws if the response
	 * lacks flag.
	 */
	private SoapAction<Integer> mCountAction = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON,"flowcount") {
		@Override
		public Integer parseJson(String jsonString)
				throws Exception {
			JSONObject json = new JSONObject(jsonString);
			int result = json.getInt("flag");
			return Integer.valueOf(result);
		}

	};
	
	private SoapAction.ActionListener<Integer> commentListener = new SoapAction.ActionListener<Integer>() {

		@Override
		public void onSucceed(Integer result) {
			// Only flag 1 counts as success; any other value shows the failure toast.
			if(result.intValue() == 1)
				Toast.makeText(WiseSiteApplication.getContext(), "评论成功", Toast.LENGTH_SHORT).show();
			else 
				Toast.makeText(WiseSiteApplication.getContext(), "评论失败", Toast.LENGTH_SHORT).show();
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}

		@Override
		public void onError(int resultCode) {
			Toast.makeText(WiseSiteApplication.getContext(), "评论失败", Toast.LENGTH_SHORT).show();
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
	};
	
	/**
	 * The default listener is attached once here; later calls may replace it but never restore it.
	 */
	private CommentUtils() {
		mUploadAction = new CommentUploadAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"submitcomments");
		mUploadAction.setActionListener(commentListener);

	}
	
	/**
	 * On any exception the dialog is dropped and showProgress is called again, which then builds a
	 * new dialog on ctx; unlike CollectorUtils, this retry does not check whether the dialog was
	 * new.
	 */
	protected void showProgress(Context ctx) {
		try {
			if (mProgressDialog == null)
				mProgressDialog = ProgressDialog.show(ctx, null,
						"评论上传中");
			else if (!mProgressDialog.isShowing())
				mProgressDialog.show();

			// 超时后自动关闭进度框
			new Handler().postDelayed(new Runnable() {
				// Dismisses after 16000 ms even if no response came; exceptions from dismiss are
				// swallowed.
				public void run() {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}, 16000);
		} catch (Exception e) {
			mProgressDialog = null;
			showProgress(ctx);
		}
	}
	
	/**
	 * Lazily created on first call, with no locking.
	 */
	public static CommentUtils getInstance() {
		if(mCommentUtils == null) {
			mCommentUtils = new CommentUtils();
		}
		return mCommentUtils;
	}
	

	/**
	 * Holds one comment; the constructor stores comment in message, which uploadComment sends as
	 * "message".
	 */
	public static class CommentUploadData {
		public CommentUploadData() {
		}
		public CommentUploadData(int newsId,int memberId,String username,String comment) {
			this.newsId = newsId;
			this.memberId = memberId;
			this.username = username;
			this.message = comment;
		}
		public int newsId;
		public int memberId;
		public String username;
		public String message;
	}

	public void uploadComment(CommentUploadData data,int type,SoapAction.ActionListener actionListener,Context ctx) {
		mUploadAction.addJsonParam("news_id", data.newsId);
		mUploadAction.addJsonParam("member_id", data.memberId);
		mUploadAction.addJsonParam("cache_username", data.username);
		mUploadAction.addJsonParam("message", data.message);
		// The time comes from the device clock in its default time zone, with a 24-hour hour
		// field.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		mUploadAction.addJsonParam("created", date);
		mUploadAction.addJsonParam("type", type);
		mUploadAction.addJsonParam("ip_address", "");
		// A null actionListener keeps whatever listener was set last, which may be a previous
		// caller's rather than commentListener.
		if(actionListener != null)
			mUploadAction.setActionListener(actionListener);
		showProgress(ctx);
		ProtocolManager.getProtocolManager().submitAction(mUploadAction);
	}
	
	/**
	 * Sends no progress dialog and attaches no listener, so success and failure are both silent.
	 */
	public void uploadCount(int tabId,int titleId,String titleName) {
		mCountAction.addJsonParam("ParentId", tabId);//父ID
		mCountAction.addJsonParam("TitleId", titleId);//标题ID
		mCountAction.addJsonParam("TitleName", titleName);//标题名称
		mCountAction.addJsonParam("PhoneType", 1);//手机类型
		mCountAction.addJsonParam("IpAddress", "");//IP地址
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		mCountAction.addJsonParam("created", date);
		ProtocolManager.getProtocolManager().submitAction(mCountAction);
	}

}
