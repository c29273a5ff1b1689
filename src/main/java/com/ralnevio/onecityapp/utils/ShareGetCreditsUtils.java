/*
 * Asks the server to award points for a share and reports the outcome with a toast. A single
 * shared instance holds one request object and one listener. Each uploadData call shows a progress
 * dialog, overwrites the request's fields and submits it, and the listener dismisses that dialog
 * on success or error.
 */
package com.ralnevio.onecityapp.utils;

import android.content.Context;

import com.ralnevio.onecityapp.bbs.protocol.action.ShareGetCreditsAction;
import com.ralnevio.onecityapp.bbs.protocol.result.ShareGetCreditsResult;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;

public class ShareGetCreditsUtils {

    private static ShareGetCreditsUtils shareUtils;


    public static synchronized ShareGetCreditsUtils getInstance() {
        if (shareUtils == null) {
            shareUtils = new ShareGetCreditsUtils();
        }
        return shareUtils;
    }

    private CustomTweenProgressDialog mProgressDialog;

    /**
     * A reply with flag 1 shows the points only when add_jifen is present, and any other flag
     * shows the server's msg instead; the dialog is closed in both branches.
     */
    SoapAction.ActionListener<ShareGetCreditsResult> actionListener = new SoapAction.ActionListener<ShareGetCreditsResult>() {
        @Override
        public void onSucceed(ShareGetCreditsResult result) {
            if (1 == result.flag) {
                if (null != result.add_jifen) {
                    com.ralnevio.onecityapp.utils.Util.toast(WiseSiteApplication.getContext(), "恭喜，获得" + result.add_jifen
                            + "个积分");
                }
            } else {
                Util.toast(WiseSiteApplication.getContext(), result.msg);
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onError(int resultCode) {
            Util.toast(WiseSiteApplication.getContext(), "获取分享积分失败");
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };

    /**
     * The request is built once and reused by every upload, so its fields hold the values from the
     * last call.
     */
    private ShareGetCreditsAction action = new ShareGetCreditsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "share");

    /**
     * The dialog is shown before submitting so that the listener, which may answer later, has a
     * dialog to dismiss.
     */
    public void uploadData(Context mContext,int userId, int shareType, int targetId) {
        showProgress(mContext);
        action.setUserId(userId);
        action.setShareType(shareType);
        action.setTargetId(targetId);
        action.setActionListener(actionListener);
        ProtocolManager.getProtocolManager().submitAction(action);
    }

    private void showProgress(Context mContext) {
        // Each call builds a new dialog, and the listener can only dismiss the latest one,
        // so any dialog still showing is closed before it is replaced.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new CustomTweenProgressDialog(mContext, "正在分享中");

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

}
