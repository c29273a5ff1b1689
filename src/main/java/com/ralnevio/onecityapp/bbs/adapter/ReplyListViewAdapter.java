/*
 * Builds one row per comment, showing the commenter's avatar through the shared ImageLoader and
 * the comment text. Every getView call inflates a new row and ignores convertview.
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
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

/**
 * @info 评论列表适配器
 */
public class ReplyListViewAdapter extends BaseAdapter {
	private Context context;
	private List<CommentEntity> reply;

	public ReplyListViewAdapter() {
	}

	/**
	 * Both values must be set before the adapter is attached, since getCount and getView read them
	 * without a null check.
	 */
	public ReplyListViewAdapter(Context context, List<CommentEntity> reply) {
		this.context = context;
		this.reply = reply;
	}

	@Override
	public int getCount() {
		return reply.size();
	}

	@Override
	public Object getItem(int position) {
		return reply.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.share_replly_list_item, null);
		ImageView reply_icon = (ImageView) view.findViewById(R.id.img_reply_icon);
		TextView replyContent = (TextView) view.findViewById(R.id.tv_reply_content);
		TextView replyTime = (TextView) view.findViewById(R.id.tv_reply_time);
		// 显示头像
		ImageLoader.Imager imager = new ImageLoader.Imager(reply.get(position).getHeadimage(), reply_icon);
		ImageLoader.getInstance().DisplayImage(imager);
		// 显示评论内容
		replyContent.setText(reply.get(position).getContent());
		return view;
	}
}
