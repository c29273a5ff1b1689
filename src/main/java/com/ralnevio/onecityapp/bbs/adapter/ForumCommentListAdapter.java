/*
 * Adapts a list of CommentEntity into comment rows that show the time, a formatted nickname,
 * emoji-aware content and a head image. refresh swaps the list and redraws, while setmList swaps
 * it without a redraw. The head images load through a FinalBitmap instance that the two-argument
 * constructor configures.
 */
package com.ralnevio.onecityapp.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.onecityapp.widget.emoji.EmojiTextView;
import com.ralnevio.wanbotongcheng.R;

import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ForumCommentListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CommentEntity> mList;
	private FinalBitmap fb;

	/**
	 * This constructor leaves the context, list and image loader null, so only instances made with
	 * the two-argument constructor can build rows.
	 */
	public ForumCommentListAdapter() {
		super();
	}

	public ForumCommentListAdapter(Context mContext, List<CommentEntity> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		initFinalBitmap();
	}

	private void initFinalBitmap() {
		// Both caches are capped at 5 * 1024 * 1024 = 5,242,880 bytes, with the disk cache under
		// the app's private cache directory; the default picture shows while a head image loads.
		fb = FinalBitmap.create(mContext);
		fb.configDiskCachePath(mContext.getCacheDir().getPath().toString());
		fb.configMemoryCacheSize(5 * 1024 * 1024); // 缓存大小
		fb.configDiskCacheSize(5 * 1024 * 1024);
		fb.configLoadingImage(R.drawable.cs_pub_default_pic);
	}

	public void refresh(List<CommentEntity> mList) {

		this.mList = mList;
		this.notifyDataSetChanged();
	}

	/**
	 * synchronized covers only these two accessors; refresh and getView read the field without the
	 * lock.
	 */
	public synchronized List<CommentEntity> getmList() {
		return mList;
	}

	public synchronized void setmList(List<CommentEntity> mList) {
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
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

		// A row is inflated only when no recycled view is passed in; each child is then fetched by
		// id through ViewHolder.
		if (convextView == null) {
			LayoutInflater lif = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convextView = lif.inflate(R.layout.csl_forum_comment_list_item, null);
		}

		TextView tv_name = (TextView) ViewHolder.getView(convextView, R.id.forum_comment_item_name);
		TextView tv_floor = (TextView) ViewHolder.getView(convextView, R.id.forum_comment_item_floor);
		TextView tv_time = (TextView) ViewHolder.getView(convextView, R.id.forum_comment_item_time);
		EmojiTextView tv_content = (EmojiTextView) ViewHolder.getView(convextView, R.id.forum_comment_item_content);
		ImageView img = (ImageView) ViewHolder.getView(convextView, R.id.forum_comment_item_img);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		tv_time.setText(mList.get(pos).getTime());
		tv_name.setText(Util.MobileNumFormat(mList.get(pos).getNickname()));
		// Floors count down from the top of the list: with 10 comments, position 0 is "10楼" and
		// position 9 is "1楼". The label is then hidden with GONE.
		int floor = mList.size() - pos;
		tv_floor.setText(floor + "楼");
		tv_floor.setVisibility(View.GONE);
		tv_content.setText(mList.get(pos).getContent());
		fb.display(img, mList.get(pos).getHeadimage());
		return convextView;
	}

}
