/*
 * Shows the comments for one subject (id from "info.entry", type from "info.type", -1 when
 * missing) through CommentAdapter, and lets a logged-in user post a new one. Posting needs
 * non-empty text and a LoginEntity in DataCache under "isLogined"; after upload the input is
 * cleared, the keyboard hidden and the list reloaded.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.adapter.CommentAdapter;
import com.ralnevio.onecityapp.shop.utils.CommentUtils;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.PullRefenceList;
import com.ralnevio.wanbotongcheng.R;

public class ECDetailCommentActivity extends Activity implements View.OnClickListener {
	
	private int itemId;
	private int type;
	private CommentAdapter mCommentAdapter;
	private PullRefenceList mCommentListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_detail_comment_activity);
		Intent intent = getIntent();
		this.itemId = intent.getIntExtra("info.entry", -1);
		this.type = intent.getIntExtra("info.type", -1);
		((TextView) findViewById(R.id.ec_title)).setText(R.string.comment_browse);
		findViewById(R.id.ec_back).setOnClickListener(this);
		findViewById(R.id.comment_submit).setOnClickListener(this);
		mCommentListView = (PullRefenceList)findViewById(R.id.comment_list);
		mCommentAdapter = new CommentAdapter(this);
		// The adapter gets its list, subject and type before the first page is selected and
		// loaded.
		mCommentAdapter.setListView(mCommentListView);
		mCommentAdapter.setSubjectId(this.itemId);
		mCommentAdapter.setType(this.type);
		mCommentAdapter.moveToFristPage();
		mCommentAdapter.loadData();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ec_back:
			this.finish();
			break;
		case R.id.comment_submit:
			final String commentText = ((TextView) findViewById(R.id.info_comment))
					.getText().toString().trim();
			// Text that is empty after trimming shows a message and sends nothing.
			if(Util.isEmpty(commentText)){
				Util.toast(this, R.string.comment_content_null_msg);
				break;
			}
			LoginEntity lr = (LoginEntity) DataCache.getInstance().get(
					"isLogined");
			// Without a cached login the login screen opens and the typed text stays in the field.
			if (lr == null) {
				Intent intent = new Intent(this, ECLoginActivity.class);
				this.startActivity(intent);
				break;
			}
			// lr.id is parsed as an int, so a non-numeric id throws NumberFormatException before
			// anything is sent.
			CommentUtils.getInstance().uploadComment(
					new CommentUtils.CommentUploadData(this.itemId, Integer.parseInt(lr.id),
							lr.username, commentText), this.type, null, this);
			((TextView) findViewById(R.id.info_comment)).setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			// Reloads with the adapter's existing subject and type so the list can pick up the new
			// comment.
			this.mCommentAdapter.loadData();
			break;
		default:
			break;
		}
		
	}
	
}
