package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.onecityapp.widget.PullRefenceList;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list adapters: the rows are held in mList, a subclass builds the row views
 * and loads pages (moveToFristPage / moveToNextPage, then its own request).
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected List<T> mList = new ArrayList<T>();
	protected ListView mListView;
	protected LayoutInflater inflater;
	protected Context mContext;

	private CustomTweenProgressDialog mProgressDialog;

	public ArrayListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public abstract void moveToNextPage();

	public abstract void moveToFristPage();

	/**
	 * Only stores the list; subclasses set themselves as its adapter.
	 */
	public void setListView(ListView listView) {
		mListView = listView;
	}

	/**
	 * Replaces the rows with a copy of list (null empties it).
	 */
	public void setList(List<T> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends a page of rows (null adds nothing).
	 */
	public void addItems(List<T> list) {
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void removeAll() {
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Shows the loading dialog until the page arrives (refenceComplete).
	 */
	protected void showProgress() {
		if (mProgressDialog == null) {
			mProgressDialog = new CustomTweenProgressDialog(mContext, "正在加载...");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Called after each load with the page that came (null when it failed): closes the loading
	 * dialog and, on a PullRefenceList, ends the pull refresh and sets the "more" footer: hidden
	 * after an empty page (nothing more to load), shown again otherwise (a failed page can be
	 * tried again).
	 */
	public void refenceComplete(List<T> list) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mListView instanceof PullRefenceList) {
			PullRefenceList pullList = (PullRefenceList) mListView;
			pullList.onRefreshComplete();
			if (list != null && list.isEmpty()) {
				pullList.hiddenFoot();
			} else {
				pullList.showFoot();
			}
		}
	}
}
