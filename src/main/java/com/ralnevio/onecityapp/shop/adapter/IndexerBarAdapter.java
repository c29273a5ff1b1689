/*
 * Supplies IndexBarItemView cells for a list of IndexerBarEntry values that is replaced through
 * setList, which also triggers a redraw. Lookups past the end return null or id 0, and getView
 * wraps the index around the list size.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnevio.onecityapp.shop.protocol.result.IndexerBarEntry;
import com.ralnevio.onecityapp.widget.IndexBarItemView;

import java.util.List;

public class IndexerBarAdapter extends BaseAdapter {

	private Context mContext;
	private List<IndexerBarEntry> mList;

	public IndexerBarAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<IndexerBarEntry> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Returns the same value as getCount: 0 when no list has been set.
	 */
	public int getRealSize() {
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		// An index at or past the end returns null and is not an error.
		if (index < mList.size()) {
			return mList.get(index);
		}
		return null;
	}

	@Override
	public long getItemId(int index) {
		if (index < mList.size()) {
			return mList.get(index).id;
		}

		return 0;
	}

	@Override
	public View getView(int index, View v, ViewGroup parent) {
		// The index is taken modulo the list size, so with 3 entries, index 5 shows entry 2.
		IndexerBarEntry item = mList.get(index % mList.size());
		if (v == null) {
			// The flag comes from the entry's type being -2 and is fixed when the view is created.
			// A reused view keeps the flag of the entry it was first built for.
			IndexBarItemView id = new IndexBarItemView(mContext,
					item.type == -2 ? true : false);
			v = id;
		}
		((IndexBarItemView) v).setText(item.text);
		v.setTag(item);

		return v;
	}

}
