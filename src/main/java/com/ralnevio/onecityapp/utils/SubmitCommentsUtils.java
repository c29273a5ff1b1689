/*
 * Submits a comment to the server and reports the result both through a toast and through a
 * callback. A single shared instance reuses one request object. setSubmitAction stores the
 * context, shows a progress dialog, fills in and submits the request, and the attached listener
 * closes the dialog and maps the reply code to a message. Callers must register a
 * CommentsResultListener with setCommentListener first, because the success path calls it without
 * a null check.
 */
package com.ralnevio.onecityapp.utils;

import android.content.Context;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.action.ECSubmitCommentsAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECSubmitCommentsResult;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;

public class SubmitCommentsUtils {

	public static SubmitCommentsUtils mSubmitCommentsUtils = null;
	private ECSubmitCommentsAction commentAction = new ECSubmitCommentsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "submitcomments");
	private Context mContext;
	/**
	 * Receives the raw reply code before any toast is shown; it is set through setCommentListener.
	 */
	public CommentsResultListener mCommentsResultListener;
	private CustomTweenProgressDialog mProgressDialog;

	public interface CommentsResultListener {
		void OnCommentListener(int result);
	}
	public static synchronized SubmitCommentsUtils getInstance() {
		if (mSubmitCommentsUtils == null) {
			mSubmitCommentsUtils = new SubmitCommentsUtils();
		}
		return mSubmitCommentsUtils;
	}
	private SubmitCommentsUtils() {
	}
	
	/**
	 * The context is stored before showProgress because the dialog and the later toasts are built
	 * from it; a later call replaces it for any reply still pending.
	 */
	public void setSubmitAction(String subId,int type,int userId,String message,Context ctx){
		this.mContext = ctx;
		showProgress();
			commentAction.setType(type);
			commentAction.setMemberId(userId);
			commentAction.setSubjectId(subId);
			commentAction.setMessage(message);
			ProtocolManager.getProtocolManager().submitAction(commentAction);
			commentAction.setActionListener(new SoapAction.ActionListener<ECSubmitCommentsResult>() {
				@Override
				public void onSucceed(ECSubmitCommentsResult result) {
					dismissProgress();
					mCommentsResultListener.OnCommentListener(result.info);
					// 500 is success, 501 is failure, 503 is an interface error and 504 is blocked
					// content; other codes still reach the callback but show no toast.
					switch (result.info) {
					case 500:
						Toast.makeText(mContext, "评论成功", 500).show();
						break;
					case 501:
						Toast.makeText(mContext, "评论失败", 500).show();
						break;
					case 503:
						Toast.makeText(mContext, "接口异常", 500).show();
						break;
					case 504:
						Toast.makeText(mContext, "包含有屏蔽内容", 500).show();
						break;
					}
				}
				@Override
				public void onError(int resultCode) {
					dismissProgress();
					Toast.makeText(mContext, "网络连接超时,请稍后再试...", 500).show();
				}
			});
	}
	
	public void setCommentListener (CommentsResultListener listener){
		this.mCommentsResultListener = listener;
	}

	private void showProgress() {
		mProgressDialog = new CustomTweenProgressDialog(mContext, "正在提交评论...");
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	/**
	 * Clearing the field after dismissal means a second call, such as one from a late reply, does
	 * nothing.
	 */
	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	

}
