/*
 * Adapts a list of ForumSortEntity sections for a list view, each row showing the section title,
 * and marks one row through the title's selected state. The chosen position is held by the adapter
 * and changed with setSelectedPos, which redraws the rows.
 */
package com.ralnevio.onecityapp.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.model.ForumSortEntity;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

/**
 * The sections to post in, for the publish screen's section picker; the chosen one is marked.
 */
public class ForumPublishSortAdapter extends BaseAdapter {

	private Context mContext;
	private List<ForumSortEntity> mList;
	/**
	 * -1 marks no row, since no position equals it.
	 */
	private int selectedPos = -1;

	public ForumPublishSortAdapter(Context context, List<ForumSortEntity> list) {
		super();
		this.mContext = context;
		this.mList = list;
	}

	public void setSelectedPos(int selectedPos) {
		this.selectedPos = selectedPos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.csl_forum_publish_sort_item, parent, false);
		}
		TextView title = ViewHolder.getView(convertView, R.id.forum_publish_sort_item_title);
		title.setText(mList.get(position).getTitle());
		// Set on every bind, true or false, so a recycled row loses an earlier mark.
		title.setSelected(position == selectedPos);
		return convertView;
	}
}
