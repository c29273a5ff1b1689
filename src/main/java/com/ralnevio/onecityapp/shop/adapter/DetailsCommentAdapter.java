/*
 * Lists comments of either of two item types held in one untyped list. CommentEntity rows get a
 * formatted nickname, the time, the content and an avatar loaded by Universal Image Loader, while
 * CommentItem rows fill only the three texts. The constructor used decides the item type, and
 * refresh replaces the list with CommentEntity items.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.shop.protocol.result.CommentItem;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品详情页的评论预览：头像、昵称、时间、内容。Also shows the old comment items (CommentItem:
 * name, date, content; no picture) of EcSupplyCommentActivity.
 */
public class DetailsCommentAdapter extends BaseAdapter {

	/**
	 * Holds CommentEntity or CommentItem objects; getView tells them apart row by row.
	 */
	private List<?> mCommentList;
	private LayoutInflater mInflater;
	private DisplayImageOptions imageOptions;

	public DetailsCommentAdapter(Context ctx, List<CommentEntity> list, DisplayImageOptions options) {
		mCommentList = list;
		imageOptions = options;
		mInflater = LayoutInflater.from(ctx);
	}

	/** Shows the list (kept, not copied) of old comment items. */
	public DetailsCommentAdapter(Context ctx, List<CommentItem> items) {
		// imageOptions stays null here; it is read only on the CommentEntity path.
		mCommentList = items;
		mInflater = LayoutInflater.from(ctx);
	}

	/**
	 * Shows the given comments in place of the current ones.
	 */
	public void refresh(List<CommentEntity> list) {
		// The list is kept as given, not copied.
		mCommentList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// The four views are found once per row view, then reused from the tag when a row is
		// recycled.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ec_details_comment_item, parent, false);
			mViewHolder.headIv = (ImageView) convertView.findViewById(R.id.dcomment_head);
			mViewHolder.nameTv = (TextView) convertView.findViewById(R.id.dcomment_name);
			mViewHolder.timeTv = (TextView) convertView.findViewById(R.id.dcomment_time);
			mViewHolder.contentTv = (TextView) convertView.findViewById(R.id.dcomment_content);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		Object item = mCommentList.get(position);
		// This check comes before the cast below, since a CommentItem is not a CommentEntity; its
		// row returns early without touching the avatar view.
		if (item instanceof CommentItem) {
			CommentItem old = (CommentItem) item;
			mViewHolder.nameTv.setText(old.getUserName());
			mViewHolder.timeTv.setText(old.getDate());
			mViewHolder.contentTv.setText(old.getContent());
			return convertView;
		}
		CommentEntity comment = (CommentEntity) item;
		// The nickname goes through Util.MobileNumFormat before display; the time and content are
		// shown as they come.
		mViewHolder.nameTv.setText(Util.MobileNumFormat(comment.getNickname()));
		mViewHolder.timeTv.setText(comment.getTime());
		mViewHolder.contentTv.setText(comment.getContent());
		ImageLoader.getInstance().displayImage(comment.getHeadimage(), mViewHolder.headIv, imageOptions);
		return convertView;
	}

	static class ViewHolder {
		ImageView headIv;
		TextView nameTv;
		TextView timeTv;
		TextView contentTv;
	}
}
