/*
 * Builds the forum post list. Each row shows a title, content, author, counts, category, time and
 * head image, plus a nested thumbnail grid. The constructor works out one thumbnail size from the
 * screen width and passes it to every row's ForumImgGridViewAdapter, and FinalBitmap loads the
 * head images. Each row's holder is stored as the view tag and owns its own grid adapter, which
 * getView refills with the item's images and true_images on every bind.
 */
package com.ralnevio.onecityapp.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.bbs.model.ForumListItem;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.emoji.EmojiTextView;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ForumListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ForumListItem> mList;
	private FinalBitmap fb;
	private BitmapParam bp;

	public ForumListAdapter(Context mContext, List<ForumListItem> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		initParams();
		initFinalBitmap();
	}

	private void initParams() {
		int mScreenWidth = Util.getDisplayMetrics(mContext).widthPixels;
		// Three square cells share the screen width minus 30dp. On a 1080px screen where dip2px
		// gives 90px for 30dp, each cell is (1080 - 90) / 3 = 330px.
		int desWidth = (mScreenWidth - Util.dip2px(mContext, 3 * 10.0F)) / 3;
		int desHeight = desWidth;
		bp = new BitmapParam(desWidth, desHeight);
	}

	private void initFinalBitmap() {
		fb = FinalBitmap.create(mContext);
		fb.configDiskCachePath(mContext.getCacheDir().getPath().toString());
		fb.configMemoryCacheSize(5 * 1024 * 1024); // 缓存大小
		// The memory cache is cleared each time an adapter is constructed.
		fb.clearMemoryCache();
		fb.configDiskCacheSize(5 * 1024 * 1024);
		fb.configLoadingImage(R.drawable.cs_pub_default_pic);
	}

	public List<ForumListItem> getmList() {
		return mList;
	}

	public void setmList(List<ForumListItem> mList) {
		this.mList = mList;
	}

	/**
	 * refresh swaps the list and redraws; setmList only swaps it, and the view changes at the next
	 * notify.
	 */
	public void refresh(List<ForumListItem> mList) {
		this.mList = mList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mList == null ? null : mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convextView, ViewGroup p) {

		ForumListItem item = mList.get(pos);
		Viewhodler vh = null;
		// A holder is built only for a freshly inflated row and stored as its tag; recycled rows
		// reuse it along with its grid adapter.
		if (convextView == null) {
			convextView = LayoutInflater.from(mContext).inflate(R.layout.csl_fragment_forum_list_item, null);
			vh = new Viewhodler(mContext, convextView, bp);
			convextView.setTag(vh);
		} else {
			vh = (Viewhodler) convextView.getTag();
		}
		vh.title.setText(item.getTitle());
		vh.content.setText(item.getContent());
		vh.name.setText(Util.MobileNumFormat(item.getNickname()));
		vh.scan_count.setText(item.getClick_count());
		vh.comment_count.setText(item.getComment_count());
		vh.from.setText(item.getType_name());
		vh.publish_time.setText(item.getCreation_time());
		fb.display(vh.publish_headimg, item.getHeadimage());
		// The row's own grid adapter is refilled with this item's thumbnails and full images, then
		// reattached so the grid rebuilds for the new data.
		vh.adapter.setmList(item.getImages());
		vh.adapter.setTrueImages(item.getTrue_images());
		vh.gridview.setAdapter(vh.adapter);
		return convextView;
	}

	/**
	 * Caches a row's child views plus one ForumImgGridViewAdapter per row. That adapter is created
	 * with a null list, which it turns empty, and showAll false, so each post shows at most three
	 * thumbnails.
	 */
	private static class Viewhodler {
		EmojiTextView title;
		EmojiTextView content;
		TextView name;
		TextView scan_count;
		TextView comment_count;
		TextView from;
		TextView publish_time;
		ImageView publish_headimg;
		GridView gridview;
		ForumImgGridViewAdapter adapter;

		public Viewhodler(Context mContext, View convertView, BitmapParam bp) {
			super();
			// A null view leaves every field null, including the grid adapter.
			if (convertView != null) {
				title = (EmojiTextView) convertView.findViewById(R.id.forum_list_item_title);
				content = (EmojiTextView) convertView.findViewById(R.id.forum_list_item_content);
				name = (TextView) convertView.findViewById(R.id.forum_list_item_name);
				scan_count = (TextView) convertView.findViewById(R.id.forum_list_item_scan_count);
				comment_count = (TextView) convertView.findViewById(R.id.forum_list_item_comment_count);
				from = (TextView) convertView.findViewById(R.id.forum_list_item_from);

				publish_time = (TextView) convertView.findViewById(R.id.forum_list_item_publish_time);
				publish_headimg = (ImageView) convertView.findViewById(R.id.forum_list_item_publish_headimg);
				gridview = (GridView) convertView.findViewById(R.id.forum_service_item_gridview);

				adapter = new ForumImgGridViewAdapter(mContext, null, false, bp);

			}
		}
	}

}
