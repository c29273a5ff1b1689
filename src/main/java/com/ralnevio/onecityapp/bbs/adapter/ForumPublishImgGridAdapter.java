/*
 * Backs an image grid for composing a post: each string in the list is either an image address
 * shown through FinalBitmap or the marker "footimg", which shows the add-picture button. Every
 * constructor sets up its own FinalBitmap through initFinalBitmap, and an optional BitmapParam
 * forces each cell's image to a fixed width and height. Swapping the list with setmDataList does
 * not redraw the grid, so callers must call notifyDataSetChanged afterward.
 */
package com.ralnevio.onecityapp.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 发表主题时：展示图片
 */
public class ForumPublishImgGridAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	
	private FinalBitmap fb;
	
	private List<String> mDataList;
	private BitmapParam param;
	
	public ForumPublishImgGridAdapter(Context context) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		
		initFinalBitmap();
	}

	
	/**
	 * 只对图片大小做初始化处理
	 * @param context
	 * @param param
	 */
	public ForumPublishImgGridAdapter(Context context, BitmapParam param) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		
		this.param = param;
		
		initFinalBitmap();
	}

	
	/**
	 * 初始化FinalBitmap：清空磁盘缓存并配置缓存路径、大小和默认图片
	 */
	private void initFinalBitmap() {
		// 初始化FinalBitmap模块
		fb = FinalBitmap.create(mContext);
		// Wipes the disk cache each time an adapter is built, before the cache is pointed at the
		// app's cache directory.
		fb.clearDiskCache();
		fb.configDiskCachePath(mContext.getCacheDir().getPath().toString());// 路径
		// 1024 * 1024 * 5 = 5,242,880 bytes.
		fb.configDiskCacheSize(1024 * 1024 * 5);// 磁盘缓存大小,这里为5M
		fb.configLoadingImage(R.drawable.cs_pub_default_pic);// 默认显示图片
	}

	
	public ForumPublishImgGridAdapter(Context context, List<String> dataList, BitmapParam param) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		
		this.param = param;
		this.mDataList = dataList;

		// A null list becomes an empty one, so later getView calls always find a list to read.
		if(mDataList == null){
			mDataList = new ArrayList<String>();
		}
		
		initFinalBitmap();
	}
	
	public List<String> getmDataList() {
		return mDataList;
	}

	public void setmDataList(List<String> mDataList) {
		this.mDataList = mDataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.csl_forum_publish_gridview_item, null);
		}
		
		ImageView img = ViewHolder.getView(convertView, R.id.forum_grid_item_img);
		// The size is written into the layout params the item layout already supplies; without a
		// BitmapParam the layout's own size stays.
		if(param != null){
			img.getLayoutParams().width = param.getDesWidth();
			img.getLayoutParams().height = param.getDesHeight();
		}
		
		String url = mDataList.get(position);
		
		// "footimg" 为添加图片按钮
		if(url.equals("footimg")){
			// A list such as [url1, url2, "footimg"] shows two pictures followed by the add button
			// in the last cell.
			img.setImageResource(R.drawable.cs_forum_publish_post_addpic);
		} else {
			fb.display(img, url);
		}
		
		return convertView;
	}

}
