/*
 * Singleton that uploads a "collection" record (subject, type, two user IDs, creation time)
 * through one CollectAction built once in the constructor and reused. Each uploadData call
 * attaches the shared listener, re-adds every parameter, shows a progress dialog and submits. The
 * listener shows a toast for the result and dismisses the dialog; a 16-second timer also dismisses
 * it if no answer arrives.
 */
package com.ralnevio.onecityapp.shop.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.action.CollectAction;
import com.ralnevio.onecityapp.shop.protocol.result.CommentUpload;
import com.ralnevio.wanbotongcheng.R;

import java.util.Date;

public class CollectorUtils {

	private static CollectorUtils mCollectorUtils;

	private CollectAction mUploadAction;
	private ProgressDialog mProgressDialog;

	/**
	 * Plain holder for one upload's values, copied into the action's JSON parameters by
	 * uploadData.
	 */
	public static class UploadData {
		public UploadData() {
		}

		public UploadData(int subjectId, int type, int cuserId, int buserId) {
			this.subjectId = subjectId;
			this.type = type;
			this.cuserId = cuserId;
			this.buserId = buserId;
		}

		public int subjectId;
		public int type;
		public int cuserId;
		public int buserId;
	}

	private CollectorUtils() {
		mUploadAction = new CollectAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"collection");

	}

	/**
	 * Creates the instance on first call with no locking, so concurrent first calls could build
	 * two.
	 */
	public static CollectorUtils getInstance() {
		if (mCollectorUtils == null) {
			mCollectorUtils = new CollectorUtils();
		}
		return mCollectorUtils;
	}

	SoapAction.ActionListener<CommentUpload> mActionListener = new SoapAction.ActionListener<CommentUpload>() {

		@Override
		public void onSucceed(CommentUpload result) {
			// Flag 1 shows the localized success string; any other flag shows the server's msg
			// text instead.
			if (result.flag == 1) {
				Toast.makeText(WiseSiteApplication.getContext(),
						R.string.collect_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(WiseSiteApplication.getContext(), result.msg,
						Toast.LENGTH_SHORT).show();
			}
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}

		@Override
		public void onError(int resultCode) {
			Toast.makeText(WiseSiteApplication.getContext(), "上传收藏错误",
					Toast.LENGTH_SHORT).show();
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();

		}
	};
	
	/**
	 * showProgress runs before submitAction so the dialog exists by the time a callback tries to
	 * dismiss it.
	 */
	public void uploadData(UploadData params,Context ctx) {
		mUploadAction.setActionListener(mActionListener);
		mUploadAction.addJsonParam("SubjectID", params.subjectId);
		mUploadAction.addJsonParam("Type", params.type);
		mUploadAction.addJsonParam("CuserId", params.cuserId);
		mUploadAction.addJsonParam("BuserId", params.buserId);
		mUploadAction.addJsonParam("PhoneType", 1);
		// HH is the 24-hour field, so 15:04:05 stays 15:04:05.
		CharSequence times = DateFormat.format("yyyy-MM-dd HH:mm:ss",
				new Date());
		mUploadAction.addJsonParam("CreateDate", times);
		showProgress(ctx);
		ProtocolManager.getProtocolManager().submitAction(mUploadAction);
	}

	protected void showProgress(Context ctx) {
		// fresh records whether no dialog existed before this call: if showing a brand-new dialog
		// throws, there is no retry; if reusing an old one throws, it is dropped and one retry
		// builds a new dialog on ctx.
		boolean fresh = mProgressDialog == null;
		try {
			if (mProgressDialog == null)
				mProgressDialog = ProgressDialog.show(ctx, null,
						"收藏保存中");
			else if (!mProgressDialog.isShowing())
				mProgressDialog.show();

			// 超时后自动关闭进度框
			new Handler().postDelayed(new Runnable() {
				// Runs 16000 ms later on the looper of the thread that called showProgress, so
				// that thread needs a Looper; errors from dismiss are swallowed.
				public void run() {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}, 16000);
		} catch (Exception e) {
			mProgressDialog = null;
			if (!fresh)
				showProgress(ctx);
		}
	}
}
