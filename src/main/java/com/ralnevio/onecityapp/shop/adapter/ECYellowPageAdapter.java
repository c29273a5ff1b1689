package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.model.YellowPageListEntity;
import com.ralnevio.onecityapp.widget.CircleImageView;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Adapter for yellow-page shop rows. It is also its own image-loading listener, so the logo view
 * learns which URI finished loading into it.
 */
public class ECYellowPageAdapter extends BaseAdapter implements ImageLoadingListener{

	private Context mContext;
	private LayoutInflater mInflater;
	
	private List<YellowPageListEntity> mYellowInfoList;
	
	private DisplayImageOptions imageOptions;
	
	public ECYellowPageAdapter(Context ctx,List<YellowPageListEntity> list,DisplayImageOptions options){
		mContext = ctx;
		mYellowInfoList = list;
		imageOptions = options;
		mInflater=LayoutInflater.from(mContext);
	}
	
	
	@Override
	public int getCount() {
		return mYellowInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mYellowInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder;
		
		if (convertView==null) {
			mViewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.csl_yellowpage_main_item, parent, false);
			mViewHolder.headImg=(CircleImageView)convertView.findViewById(R.id.item_head_img);
			mViewHolder.nameTv=(TextView)convertView.findViewById(R.id.item_name_tv);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder=(ViewHolder)convertView.getTag();
		}
		
		// The head image's tag holds the URI of the last logo that finished loading into it. A
		// recycled row whose tag already equals this item's logo skips a reload. A null tag means
		// no load has completed on this view yet, or a load is still pending.
		if (mViewHolder.headImg.getTag()==null || !mViewHolder.headImg.getTag().equals(mYellowInfoList.get(position).logo_pic)) {
			ImageLoader.getInstance().displayImage(mYellowInfoList.get(position).logo_pic, mViewHolder.headImg , imageOptions, this);
		}
		
		mViewHolder.nameTv.setText(mYellowInfoList.get(position).shop_name);
		return convertView;
	}
	
	public static class ViewHolder{
		
		public CircleImageView headImg;
		public TextView nameTv;
	}

	public void onLoadingStarted(String imageUri, View view) {
		view.setTag(null);
	}

	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The tag is set only on completion. It is cleared when a load starts, so after a failed
		// or cancelled load no tag stays and the next bind tries again.
		view.setTag(imageUri);
	}

	public void onLoadingCancelled(String imageUri, View view) {
		
	}
}
