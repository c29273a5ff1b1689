/*
 * Builds the recommended-products block of the home screen from a HomeResult's recommendProList.
 * The constructor inflates the layout for the show mode, takes the list in initData and then wires
 * it in initView. Mode 1 uses a GridView and mode 2 a ListView, both through a
 * HomeActivity_RecommendAdapter. Tapping an item opens ECSupplyDetailsActivity with that product's
 * id, and addItem passes later items on to the adapter.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.ralnevio.onecityapp.shop.activity.ECSupplyDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.adapter.HomeActivity_RecommendAdapter;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

/**推荐
 * HomeActivity_Recommend
 * */
public class HomeActivity_Recommend {
	private Context mContext;
	/**
	 * Holds the same list object as home.recommendProList, and item clicks index into it by
	 * position.
	 */
	private List<RecommendProductEntity> mRecommendLists;
	private LayoutInflater mLayoutInflater;
	public View mView;
	private GridView mGirdView;
	private ListView mListView;
	private int SHOW_MODE = 1 ;
	private OnMoveToTopListener onMoveToTopListener;
	private HomeActivity_RecommendAdapter adapter;
	private HomeResult home;
	
	public HomeActivity_Recommend(Context context,int show_mode,HomeResult home) {
		this.home=home;
		this.mContext = context;
		this.SHOW_MODE=show_mode;
		mLayoutInflater = LayoutInflater.from(mContext);	
		if(SHOW_MODE==2){
			mView = mLayoutInflater.inflate(R.layout.csl_item_activity_home_recommend1,null);
		}else{
			mView = mLayoutInflater.inflate(R.layout.csl_item_activity_home_recommend,null);
		} 
		// initData runs first so the adapter is built with the list rather than with null.
		initData();
		initView(SHOW_MODE);
	}
	//跳转到顶部的回调
	public void setOnMoveToTopListener(OnMoveToTopListener onMoveToTopListener) {
		this.onMoveToTopListener = onMoveToTopListener;
	}
	private void initView(int show_mode) {
		//获取此模版的视图
		switch (show_mode) {
		case 1:
			mGirdView = (GridView) mView.findViewById(R.id.recommend_gridView);
			adapter = new HomeActivity_RecommendAdapter(mContext, mRecommendLists,show_mode);
			mGirdView.setAdapter(adapter);
			break;
			
		case 2:
			mListView = (ListView) mView.findViewById(R.id.recommend_listView);
			adapter = new HomeActivity_RecommendAdapter(mContext, mRecommendLists,show_mode);
			mListView.setAdapter(adapter);
			break;
		}
		
		// A second switch attaches the click handler to whichever view the first switch set up.
		// For a mode other than 1 or 2, neither the view nor the adapter is created.
		switch (show_mode) {
		case 1:
			mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(mContext, ECSupplyDetailsActivity.class);
					// The product id goes under the extra key intent.id.
					intent.putExtra("intent.id", mRecommendLists.get(position).getId());
					mContext.startActivity(intent);
				}
			});
			break;
		case 2:
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(mContext, ECSupplyDetailsActivity.class);
					intent.putExtra("intent.id", mRecommendLists.get(position).getId());
					mContext.startActivity(intent);
				}
			});
			break;
		}
		
	}
	
	//接口  跳转到列表顶部的时候会使用到
	public interface OnMoveToTopListener{
		public void moveToTop();
	}

	/**
	 * Needs the adapter from initView, which exists only for mode 1 or 2.
	 */
	public void addItem(List<RecommendProductEntity> list) {
		adapter.addItems(list);
		
	}
	private void initData() {
		//初始化数据
		mRecommendLists = home.recommendProList;
	}
	
}
