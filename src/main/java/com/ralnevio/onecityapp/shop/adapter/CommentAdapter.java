/*
 * Loads comments from the getcomments service and shows each as a row of user name, date and
 * content. Filters go onto one shared CommentAction through setType and setSubjectId, and loadData
 * then submits it. The success callback either replaces or appends rows and advances the page
 * counter. setListView wires pull-to-refresh to a reload from page 0 and the footer click to an
 * appended next page.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.core.protocol.SoapItem;
import com.ralnevio.onecityapp.shop.protocol.action.CommentAction;
import com.ralnevio.onecityapp.shop.protocol.result.CommentItem;
import com.ralnevio.onecityapp.shop.protocol.result.CommentItemsResult;
import com.ralnevio.onecityapp.widget.PullRefenceList;
import com.ralnevio.wanbotongcheng.R;

public class CommentAdapter extends ArrayListAdapter<SoapItem> {

	/**
	 * Next page to request: 0 after moveToFristPage, plus one after each successful load.
	 */
	private int page = 0;
	private CommentAction mAction;
	
	public CommentAdapter(Context ctx) {
		super(ctx);
		mAction = new CommentAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "getcomments");

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_comment_item, null);
		}
		CommentItem item =  (CommentItem)mList.get(position);
		convertView.setTag(item);
		((TextView)convertView.findViewById(R.id.comment_userName)).setText(item.getUserName());
		((TextView)convertView.findViewById(R.id.comment_date)).setText(item.getDate());
		((TextView)convertView.findViewById(R.id.comment_content)).setText(item.getContent());
	
		return convertView;
	}

	@Override
	public void moveToFristPage() {
		page = 0;
		mAction.setPage(page);
	}

	@Override
	public void moveToNextPage() {
		// Sends the counter that onSucceed already advanced, so after page 0 loads this asks for
		// page 1.
		mAction.setPage(page);
	}

	public void setType(int type) {
		mAction.addJsonParam("type", type);
	}
	public void setSubjectId(int subjectId) {
		mAction.addJsonParam("SubjectId", subjectId);
	}
	
	public void loadData() {
		loadData(false);
	}
	
	public void loadData(final boolean isAdd) {
		showProgress();
		// A new listener is set on every call so it captures this call's isAdd: true appends rows
		// and false replaces them.
		mAction.setActionListener(new SoapAction.ActionListener<CommentItemsResult>() {
			
			@Override
			public void onSucceed(CommentItemsResult result) {
				if (isAdd){
					addItems(result.list);
				}else{
					setList(result.list);
				}
				refenceComplete(result.list);
				// Only success advances the page, so after an error the same page is asked for
				// again.
				page++;
			}
			
			@Override
			public void onError(int resultCode) {
				refenceComplete(null);
			}
		});
		ProtocolManager.getProtocolManager().submitAction(mAction);

		
	}
	
	@Override
	public void setListView(ListView listView) {
		super.setListView(listView);
		listView.setAdapter(this);
		
		if(mListView instanceof PullRefenceList) {
			((PullRefenceList) mListView).setonRefreshListener(new PullRefenceList.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Rows are removed before the counter resets, so the refresh starts from an
					// empty list.
					CommentAdapter.this.removeAll();
					moveToFristPage();
					loadData();
				}
			});
			((PullRefenceList )mListView).setFootOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					moveToNextPage();
					loadData(true);
				}
			});
		}
	}

}
