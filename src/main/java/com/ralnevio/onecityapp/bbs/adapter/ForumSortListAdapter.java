/*
 * Lists forum categories, each row showing a title and a picture loaded through FinalBitmap at a
 * fixed 50dp square. Rows are recycled with a holder object kept in the row's tag, so view lookups
 * happen only once per inflated row. The list is replaced either through refresh, which also
 * redraws, or through setmList, which does not.
 */
package com.ralnevio.onecityapp.bbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.bbs.model.ForumSortEntity;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 论坛栏目列表界面适配器
 */
public class ForumSortListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ForumSortEntity> mList;
	
	private FinalBitmap fb;
	private BitmapParam bp;
	 
	public ForumSortListAdapter(Context context, List<ForumSortEntity> mList) {
		super();
		mContext = context;
		this.mList = mList;
		// The picture size is computed once here and not recalculated later.
		initParams();
		initFinalBitmap();
	}
	
	private void initParams() {
		int picWidth = Util.dip2px(mContext, 50);
		// The same pixel count serves as the height, so the picture is square.
		int picHeight = picWidth;
		
		bp = new BitmapParam(picWidth, picHeight);
	}

	private void initFinalBitmap() {
		fb = FinalBitmap.create(mContext);
		fb.configDiskCachePath(mContext.getCacheDir().getPath().toString());// 路径
		fb.configMemoryCacheSize(5*1024*1024);
		fb.configDiskCacheSize(5*1024*1024);
		fb.configLoadingImage(R.drawable.cs_pub_default_pic);// 默认显示图片
	}
	
	public List<ForumSortEntity> getmList() {
		return mList;
	}

	/**
	 * Only swaps the reference; the list redraws with the new data after notifyDataSetChanged,
	 * which refresh calls.
	 */
	public void setmList(List<ForumSortEntity> mList) {
		this.mList = mList;
	}
	
	public void refresh(List<ForumSortEntity> mList){
		this.mList = mList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : (ForumSortEntity)mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ForumSortEntity item = mList.get(position);
		Viewhodler vh = null;
		
		if(convertView == null){
			vh = new Viewhodler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.csl_forum_sort_listview_item, null);
			vh.title = (TextView)convertView.findViewById(R.id.forum_sort_item_title);
			vh.img = (ImageView)convertView.findViewById(R.id.forum_sort_item_img);
			
			// Stored so a recycled row can reuse its looked-up views in the else branch.
			convertView.setTag(vh);
		} else {
			vh = (Viewhodler)convertView.getTag();
		}
		
		vh.title.setText(item.getTitle());
		fb.display(vh.img, item.getPicture());
		// A new RelativeLayout.LayoutParams replaces the image's params on every bind, so the 50dp
		// size also holds on reused rows.
		vh.img.setLayoutParams(new RelativeLayout.LayoutParams(bp.getDesWidth(), bp.getDesHeight()));
		
		return convertView;
	}
	
	/**
	 * Holds the two child views of one row.
	 */
	class Viewhodler {
		TextView title;
		ImageView img;
	}

}
