/*
 * Lists the comments for the subject given by the "itemId" extra and lets a logged-in user post a
 * new one. iniData requests "getcomments" for the current page. A header pull resets the page to
 * 0, a footer pull moves to the next page, and the callback replaces or extends commentList, which
 * the adapter shares. Sending adds the comment to that list at once and uploads it through
 * CommentUtils with the "info.type" extra.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.adapter.DetailsCommentAdapter;
import com.ralnevio.onecityapp.shop.protocol.action.DetailAction;
import com.ralnevio.onecityapp.shop.protocol.result.CommentItem;
import com.ralnevio.onecityapp.shop.protocol.result.DetailCommentResult;
import com.ralnevio.onecityapp.shop.utils.CommentUtils;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.PullToRefreshView;
import com.ralnevio.wanbotongcheng.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EcSupplyCommentActivity extends BaseActivity implements View.OnClickListener {
	private ImageView base_detail_title_lefts;
	private EditText comment_et;
	private ImageView comment_send;
	private ListView comment_list;
	private DetailsCommentAdapter adapter;
	private List<CommentItem> commentList;
	List<CommentItem> list = new ArrayList<CommentItem>();
	private PullToRefreshView ll_comment_detail_refresh;
	/**
	 * Zero-based page index; a footer pull raises it before the request, and onError lowers it
	 * back.
	 */
	private int page = 0;
	private ImageView base_detail_title_collection;
	private int mssageId;
	private int type;
	private CommentItem comment;
	private LoginEntity loginResult;
	private int addSize;
	private int itemId;
	private LinearLayout linearLayout1;
	private DetailAction commentAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because iniView hands this same list to DetailsCommentAdapter.
		commentList=new ArrayList<CommentItem>();
		setContentView(R.layout.activity_comment);
		// Any exception while reading extras or setting up views is printed, and the screen stays
		// open as far as setup got.
		try {
			Intent intent = getIntent();
			mssageId = intent.getIntExtra("mssageId", 0);
			// Defaults to -1 when the extra is absent; it is only passed on to the upload call.
			type = intent.getIntExtra("info.type", -1);
			itemId=intent.getIntExtra("itemId", 0);
			iniView();
			iniData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void iniView() {
		linearLayout1=(LinearLayout) findViewById(R.id.linearLayout1);
		base_detail_title_lefts = (ImageView) findViewById(R.id.base_detail_title_lefts);
		base_detail_title_lefts.setOnClickListener(this);

		comment_send = (ImageView) findViewById(R.id.comment_send);
		comment_send.setOnClickListener(this);

		comment_et = (EditText) findViewById(R.id.comment_et);

		comment_list = (ListView) findViewById(R.id.comment_list);
		adapter = new DetailsCommentAdapter(this, commentList);
		comment_list.setAdapter(adapter);

		ll_comment_detail_refresh = (PullToRefreshView) findViewById(R.id.ll_comment_detail_refresh);
		ll_comment_detail_refresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						page = 0;
						iniData();
					}
				});
		ll_comment_detail_refresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Raised before iniData so the request asks for the next page.
						page++;
						iniData();

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_detail_title_lefts:
			onBackPressed();
			finish();
			break;
		case R.id.comment_send:
			String commentText = comment_et.getText().toString().trim();
			// Text made only of whitespace trims to empty and is rejected with a toast.
			if (Util.isEmpty(commentText)) {
				Util.toast(this, R.string.comment_content_null_msg);
				return;
			}
			// A logged-in user is cached under "isLogined"; with none, the login screen opens and
			// the typed text stays in the field.
			LoginEntity lr=(LoginEntity) DataCache.getInstance().get("isLogined");
			if(lr==null){
				Intent intent = new Intent(this,ECLoginActivity.class);
				startActivity(intent);
				return;
			}
			comment =new CommentItem();
			comment.setUserName(lr.username);
			comment.setContent(commentText);
			// The comment is shown locally before the upload, carrying only the user name and the
			// content.
			commentList.add(comment);
			adapter.notifyDataSetChanged();
			// lr.id must parse as an int, or parseInt throws NumberFormatException before the
			// upload and before the field is cleared.
			CommentUtils.getInstance().uploadComment(new CommentUtils.CommentUploadData(itemId, Integer.parseInt(lr.id), lr.username, commentText),
					type, null,this);

			comment_et.setText("");

			break;
		default:
			break;
		}

	}

	private void iniData() {
		DetailAction commentaction=new DetailAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "getcomments");
		commentaction.addJsonParam("page", page);
		// The request always sends type "1", whatever type extra is used for uploads.
		commentaction.addJsonParam("type", "1");
		commentaction.addJsonParam("SubjectId", itemId);
		commentaction.setActionListener(new SoapAction.ActionListener<DetailCommentResult>() {

			@Override
			public void onSucceed(DetailCommentResult result) {
				// Page 0 replaces the list and later pages append. On error the list is left as it
				// was and a next page steps back.
				if(page==0){
				    commentList.clear();
				     commentList.addAll(result.list);
				}else{
					commentList.addAll(result.list);
				}
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onError(int resultCode) {
				if (page > 0) {
					page--;
				}
			}
		});
		// The listener is attached before submitting, so it is in place when the response arrives.
		ProtocolManager.getProtocolManager().submitAction(commentaction);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Packs addSize and the separate list field as the "size" and "comments" extras of an OK
	 * result.
	 */
	private void setIntentResult() {
		Intent intent = new Intent();
		intent.putExtra("size", addSize);
		intent.putExtra("comments", (Serializable) list);
		setResult(Activity.RESULT_OK, intent);
	}

}
