/*
 * Shows one page of forum categories in a grid and opens the category screen when a cell is
 * tapped. The constructor copies only the slice of the full list that belongs to the given page,
 * so every position here is relative to that page. The temp argument picks between two cell
 * layouts. The adapter also implements the grid's item-click listener, whose handler sends the
 * tapped ForumSortEntity under the "forumSortEntity" extra.
 */
package com.ralnevio.onecityapp.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.activity.ForumSortActivity;
import com.ralnevio.onecityapp.bbs.model.ForumSortEntity;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ForumSortGridViewAdapter extends BaseAdapter implements
		OnItemClickListener {
	private List<ForumSortEntity> mList;
	private Context mContext;

	/** 页索引 **/
	private int page;
	
	private int resLayout;
	
	private FinalBitmap fb;

	public ForumSortGridViewAdapter(Context context, List<ForumSortEntity> lists,
			int page,int  pageSize,int temp) {
		super();
		this.mContext = context;
		this.page = page;
		
		initFinalBitmap();
		
		mList = new ArrayList<ForumSortEntity>();

		// Page 1 with pageSize 8 copies entries 8 through 15; a last page copies fewer, and a page
		// past the end leaves the grid empty.
		int i = page * pageSize;//第几个到第几个
		int iEnd = i + pageSize;
		while ((i < lists.size()) && (i < iEnd)) {
			mList.add(lists.get(i));
			i++;
		}
		
		// Only temp == 2 picks the _2 layout; any other value falls back to the _4 layout.
		if(temp == 2){
			resLayout = R.layout.csl_forum_sort_gridview_item_2;
		} else {
			resLayout = R.layout.csl_forum_sort_gridview_item_4;
		}
	}

	private void initFinalBitmap() {
		fb = FinalBitmap.create(mContext);
		fb.configDiskCachePath(mContext.getCacheDir().getPath().toString());// 路径
		fb.configMemoryCacheSize(5*1024*1024);
		fb.configDiskCacheSize(5*1024*1024);
		fb.configLoadingImage(R.drawable.cs_pub_default_pic);// 默认显示图片
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : (ForumSortEntity) mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null ){
			// Inflating against parent without attaching keeps the size attributes set in the item
			// layout.
			convertView = LayoutInflater.from(mContext).inflate(resLayout, parent, false);
		}
		
		TextView title = ViewHolder.getView(convertView, R.id.forum_sort_item_title);
		ImageView img  = ViewHolder.getView(convertView, R.id.forum_sort_item_img);
		
		title.setText(mList.get(position).getTitle());
		fb.display(img, mList.get(position).getPicture());
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, ForumSortActivity.class);
		// The position indexes the page slice, so the entity sent matches the cell that was
		// tapped, not the entry at that index of the full list.
		intent.putExtra("forumSortEntity", mList.get(position));
		mContext.startActivity(intent);
	}

}
