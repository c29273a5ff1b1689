/*
 * Screen that lists flash-sale products with pull-to-refresh paging. onCreate sets the layout,
 * finds the views in initView and then, in initData, creates an empty list and adapter before
 * firing the first request. Each requestProListAsy builds a prodlist action marked panic_buy with
 * the current page and submits it from doInBackground. The result listener replaces the list after
 * a pull-down and appends to it after a pull-up. The pull handlers set page and refreshMode before
 * each request, and its callback reads them.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.action.RecommendAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.adapter.PanicbuyingProListAdapter;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.RecommendProductEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.result.RecommendResult;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**限时抢购显示产品的页面*/
public class PanicbuyingProListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private LinearLayout mEc_back;
	private TextView mTv_title;
	private List<RecommendProductEntity> proList;
	private PullToRefreshListView pulltorefreshListView;
	/**
	 * Zero-based page number sent with each request. A pull-down resets it to 0, and a pull-up
	 * moves it forward before the request is sent.
	 */
	private int page = 0;
	//判断 是下拉刷新还是上拉加载
	private int refreshMode = 0;
	private PanicbuyingProListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_activity_home_panicbuyinglist);
		initView();
		initData();
		
	}
	
	private void initView() {
		mTv_title = (TextView) findViewById(R.id.recommend_shop_title);
		mEc_back = (LinearLayout) findViewById(R.id.recommend_shop_back);
		mEc_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//返回主页面
				PanicbuyingProListActivity.this.onBackPressed();
				PanicbuyingProListActivity.this.finish();
			}
		});
		pulltorefreshListView = (PullToRefreshListView) findViewById(R.id.panicbuyingPro_lv);
		pulltorefreshListView.setOnRefreshListener(PanicbuyingProListActivity.this);
	}
	
	private void initData() {
		//初始化数组
		proList = new ArrayList<RecommendProductEntity>();
		// The adapter is attached with the empty list before any request, so the callback always
		// has a list to fill.
		adapter = new PanicbuyingProListAdapter(PanicbuyingProListActivity.this,proList);
		pulltorefreshListView.setAdapter(adapter);
		
		//请求数据
		new requestProListAsy().execute();
		
		mTv_title.setText(R.string.panicbuying);
		
	}
	
	/**请求限时抢购产品列表*/
	private class requestProListAsy extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... arg0) {
			RecommendAction action =new RecommendAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"prodlist");
			//限时抢购标识
			action.addJsonParam("panic_buy", 1);
			//第几页
			action.addJsonParam("page", page);
			action.setActionListener(new SoapAction.ActionListener<RecommendResult>() {
				@Override
				public void onSucceed(RecommendResult result) {
					// Only info 500 with flag 1 is handled; the pull-to-refresh
					// indicator is stopped in every case.
					if(result.info==500){
						if(result.flag==1){
							if(refreshMode==0){
								// On a pull-down that returns no items, the products already shown
								// are kept.
								if (result.recommendList.size()>0) {
									proList.clear();
									proList.addAll(result.recommendList);
									adapter.refshAdapter(proList);
								}
							}else {
								if (result.recommendList.size()>0) {
									proList.addAll(result.recommendList);
									adapter.refshAdapter(proList);
								}else {
									// An empty page on a pull-up means there is no more data. page
									// is moved back so the next pull-up asks for the same page
									// again: page 2 becomes 3, comes back empty, and returns to 2.
									showToast("已经是最后一条了");
									page--;
								}
							}
						}
					}
					pulltorefreshListView.onRefreshComplete();
				}
				@Override
				public void onError(int resultCode) {
					// A failed pull-up undoes its page increment, and a failed pull-down leaves
					// page at 0.
					if(refreshMode==1){
						page--;
					}
					pulltorefreshListView.onRefreshComplete();
				}
			});
			//提交请求
			ProtocolManager.getProtocolManager().submitAction(action);
			return null;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshMode = 0;
		page = 0;
		new requestProListAsy().execute();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshMode = 1;
		page++;
		new requestProListAsy().execute();
	}

}
