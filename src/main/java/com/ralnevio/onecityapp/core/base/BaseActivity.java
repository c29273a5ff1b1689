package com.ralnevio.onecityapp.core.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;

/**
 * Base of the app's screens: a progress dialog around requests, toasts, a confirm dialog, and
 * hiding the soft keyboard. Works inside a tab of an ActivityGroup too (dialogs go to the parent).
 */
public class BaseActivity extends FragmentActivity {

	private CustomTweenProgressDialog progressDialog;

	/** The activity whose window can carry a dialog: the group when this is a tab. */
	private Activity dialogOwner() {
		Activity owner = this;
		while (owner.getParent() != null) {
			owner = owner.getParent();
		}
		return owner;
	}

	public void showProgress() {
		showProgress("正在加载...");
	}

	public void showProgress(String msg) {
		showProgress(msg, true);
	}

	public void showProgress(String msg, boolean cancelable) {
		dismissProgress();
		progressDialog = new CustomTweenProgressDialog(dialogOwner(), msg);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/** Safe to call when nothing shows, and twice. */
	public void dismissProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			progressDialog = null;
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void softHideDimmiss() {
		View view = getCurrentFocus();
		if (view == null) {
			view = getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** A confirm dialog: the positive button runs onPositive, the negative one closes it. */
	public void showDialog(String title, String msg, int negTextRes, int posTextRes,
			DialogInterface.OnClickListener onPositive) {
		new AlertDialog.Builder(dialogOwner()).setTitle(title).setMessage(msg)
				.setNegativeButton(negTextRes, null)
				.setPositiveButton(posTextRes, onPositive).show();
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}
}
