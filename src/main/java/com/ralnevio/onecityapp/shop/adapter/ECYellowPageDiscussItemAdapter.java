/*
 * Binds a list of comments to rows with an avatar, a name, a time and the content, loading avatars
 * through the shared ImageLoader with this adapter as the loading listener. The flag given to the
 * constructor picks one of two row layouts. When a load finishes, the avatar view's tag is set to
 * the image URI, and getView reads that tag to decide whether to ask the loader again.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.emoji.EmojiTextView;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ECYellowPageDiscussItemAdapter extends BaseAdapter implements ImageLoadingListener{

	private Context mContext;
	private List<CommentEntity> mCommentList;
	private LayoutInflater mInflater;
	
	/**
	 * Fixed for the adapter's lifetime: 0 picks the first discuss layout and any other value picks
	 * the alternate one, so every recycled row has the same layout.
	 */
	private int yellowFlag = 0;
	
	private DisplayImageOptions imageOptions;
	
	public ECYellowPageDiscussItemAdapter(Context ctx,List<CommentEntity> list,DisplayImageOptions options,int flag){
		mContext = ctx;
		mCommentList = list;
		imageOptions = options;
		yellowFlag = flag;
		mInflater=LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mCommentList.size();
	}
	
	/**
	 * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must
	 * notify for the view to redraw.
	 */
	public void refreshAdapter(List<CommentEntity> list){
		mCommentList = list;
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
		
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			
			// The layout is chosen only when a row is inflated, and a recycled row is reused as it
			// is.
			if(yellowFlag==0){
				convertView=mInflater.inflate(R.layout.csl_yellowpage_discuss_item, parent,false);
			} else {
				convertView=mInflater.inflate(R.layout.csl_yellowpage_discuss_item1, parent,false);
			}
			
			mViewHolder.headIv=(ImageView)convertView.findViewById(R.id.yp_discuss_head);
			mViewHolder.nameTv=(TextView)convertView.findViewById(R.id.yp_discuss_name);
			mViewHolder.timeTv=(TextView)convertView.findViewById(R.id.yp_discuss_time);
			mViewHolder.contentTv=(EmojiTextView)convertView.findViewById(R.id.yp_discuss_content);
			
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder=(ViewHolder)convertView.getTag();
		}
		// The nickname goes through Util.MobileNumFormat before it is shown, not as raw text.
		mViewHolder.nameTv.setText(Util.MobileNumFormat(mCommentList.get(position).getNickname()));
		mViewHolder.timeTv.setText(mCommentList.get(position).getTime());
		mViewHolder.contentTv.setText(mCommentList.get(position).getContent());
		
		// The avatar is reloaded when the tag is null, when it differs from this item's head image
		// URI, or while the loader still has a pending URI for this view. A recycled row whose tag
		// already matches and has no pending load keeps its bitmap. A null head image URI never
		// equals the tag, so it always triggers a call.
		if(mViewHolder.headIv.getTag()==null || !mViewHolder.headIv.getTag().equals(mCommentList.get(position).getHeadimage())
				|| ImageLoader.getInstance().getLoadingUriForView(mViewHolder.headIv)!=null){
			ImageLoader.getInstance().displayImage(mCommentList.get(position).getHeadimage(), mViewHolder.headIv , imageOptions, this);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		ImageView headIv;
		TextView nameTv;
		TextView timeTv;
		EmojiTextView contentTv;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// The tag is written only on success and is never cleared on start or failure.
		view.setTag(imageUri);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
}
