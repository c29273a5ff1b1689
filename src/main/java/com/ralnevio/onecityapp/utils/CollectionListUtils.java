/*
 * Adds an item to the user's collection. It builds an addcollection action, shows a progress
 * dialog while the request runs, then dismisses it and toasts the outcome. Toasts use the
 * application context, so ctx is needed only for the dialog.
 */
package com.ralnevio.onecityapp.utils;

import android.content.Context;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.action.ECCollectionAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECCollectionResult;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;

/**
 * 加入收藏。type 与收藏列表相同：1 商品，2 黄页，3 资讯，4 店铺，5 帖子。
 */
public class CollectionListUtils {

	private static CollectionListUtils mInstance;

	private CollectionListUtils() {
	}

	/**
	 * Creates the one instance on first call; it holds no state, so every caller shares it.
	 */
	public static CollectionListUtils getInstance() {
		if (mInstance == null) {
			mInstance = new CollectionListUtils();
		}
		return mInstance;
	}

	/**
	 * Sends "addcollection" {userId, type, subjectid} and toasts the outcome: flag 1 with info
	 * 500 is saved, info 502 was collected before, anything else failed.
	 */
	public void collectionInfo(String userId, int type, String targetId, Context ctx) {
		ECCollectionAction action = new ECCollectionAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
				"addcollection");
		action.setUserId(userId);
		action.setType(type);
		action.setSubjectId(targetId);
		// Created before the listener so both callbacks can dismiss it.
		final CustomTweenProgressDialog progressDialog = new CustomTweenProgressDialog(ctx, "收藏保存中");
		action.setActionListener(new SoapAction.ActionListener<ECCollectionResult>() {

			@Override
			public void onSucceed(ECCollectionResult result) {
				progressDialog.dismiss();
				// Example: flag 1 with info 500 reports success, while flag 1 with info 501 falls
				// through to failure.
				if (result != null && result.flag == 1 && result.info == 500) {
					Toast.makeText(WiseSiteApplication.getContext(), "收藏成功",
							Toast.LENGTH_SHORT).show();
				} else if (result != null && result.info == 502) {
					Toast.makeText(WiseSiteApplication.getContext(), "您已经收藏过了",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WiseSiteApplication.getContext(), "收藏失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(int resultCode) {
				// Network or protocol errors report failure the same way as a refused save.
				progressDialog.dismiss();
				Toast.makeText(WiseSiteApplication.getContext(), "收藏失败",
						Toast.LENGTH_SHORT).show();
			}
		});
		// The dialog is shown before the action is submitted, so it is already on screen when the
		// callback dismisses it.
		progressDialog.show();
		ProtocolManager.getProtocolManager().submitAction(action);
	}
}
