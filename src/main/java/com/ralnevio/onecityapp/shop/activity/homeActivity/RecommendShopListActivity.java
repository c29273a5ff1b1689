/*
 * Shows a paged list of recommended shops with pull-to-refresh, and opens a shop's detail screen
 * when a row is tapped. onCreate builds the views and the adapter first. Then initData creates the
 * one shop-list action, asks for recommend 1 at the current page and submits it. Pull-down resets
 * the page to 0 and replaces the list, while pull-up asks for the next page and appends it. Both
 * gestures reuse that same action, so neither may run before initData.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.ECShopsDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.action.RecommendShopAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.adapter.Recommend_shop_adapter;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.BusinessShopEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.result.RecommendShopResult;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class RecommendShopListActivity extends BaseActivity implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView pulltorefreshListView;
	private Recommend_shop_adapter adapter;
	/**
	 * Backing data for the adapter. After a successful first or pull-down load it is the result's
	 * own list, and pull-up appends into that list, so the field and the adapter share one list.
	 */
	private List<BusinessShopEntity> reCommendShopLists;
	private RecommendShopAction action;
	/**
	 * Zero-based page last requested. It starts at 0 as the int default and is rolled back when a
	 * next-page request brings nothing or fails.
	 */
	private int page ;
	private TextView mTv_title;
	private LinearLayout mEc_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_activity_recommendshop);
		initView();
		initData();
	}

	private void initView() {
		reCommendShopLists = new ArrayList<BusinessShopEntity>();
		pulltorefreshListView = (PullToRefreshListView)findViewById(R.id.recommendsShop_lv);
		pulltorefreshListView.setOnRefreshListener(this);
		adapter = new Recommend_shop_adapter(RecommendShopListActivity.this, reCommendShopLists);
		pulltorefreshListView.setAdapter(adapter);
		pulltorefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RecommendShopListActivity.this,ECShopsDetailsActivity.class);
				// Row position p maps to index p-1 of the list, so the ListView's first row is
				// treated as lying before the data; tapping the row at p=2 opens the shop at index
				// 1.
				intent.putExtra("intent.id", reCommendShopLists.get(position-1).getShopid());
				startActivity(intent);
			}
		});
		//设置头标题
		mTv_title = (TextView) findViewById(R.id.recommend_shop_title);
		//返回按钮
		mEc_back = (LinearLayout) findViewById(R.id.recommend_shop_back);
		mEc_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecommendShopListActivity.this.onBackPressed();
				RecommendShopListActivity.this.finish();
			}
		});
	}

	private void initData() {
		
		//设置标题
		mTv_title.setText(R.string.recommend_shop);
		action = new RecommendShopAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "shoplist");
		action.addJsonParam("recommend", 1);
		action.addJsonParam("page", page);
		action.setActionListener(new SoapAction.ActionListener<RecommendShopResult>() {

			@Override
			public void onSucceed(RecommendShopResult result) {
				// The first load replaces the list outright; the empty onError means a failed
				// first load leaves the list empty.
				reCommendShopLists = result.businessShopList;
				adapter.refreshAdapter(reCommendShopLists);
			}

			@Override
			public void onError(int resultCode) {				
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	
		// Reset to the first page so the reply below replaces the list rather than extending it.
		page = 0;
		action.addJsonParam("page", page);
		action.setActionListener(new SoapAction.ActionListener<RecommendShopResult>() {

			@Override
			public void onSucceed(RecommendShopResult result) {
				reCommendShopLists = result.businessShopList;
				adapter.refreshAdapter(reCommendShopLists);
				// onRefreshComplete is called on success and on error so the pull indicator closes
				// either way.
				pulltorefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(int resultCode) {				
				pulltorefreshListView.onRefreshComplete();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	/**
	 * 上啦加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	
		// Raise the page before sending; from page 2 the request carries page 3.
		page ++;
		action.addJsonParam("page", page);
		action.setActionListener(new SoapAction.ActionListener<RecommendShopResult>() {

			@Override
			public void onSucceed(RecommendShopResult result) {
				if (result.businessShopList.size()>0) {
					reCommendShopLists.addAll(result.businessShopList);
					adapter.refreshAdapter(reCommendShopLists);

				}else {
					// An empty page means no more data: undo the increment so the next pull-up
					// asks for the same page again (3 back to 2), and show the last-item message.
					page --;
					Toast.makeText(RecommendShopListActivity.this,R.string.last_one,Toast.LENGTH_SHORT).show();
				}
				pulltorefreshListView.onRefreshComplete();
			}

			@Override
			public void onError(int resultCode) {				
				// A failed request rolls the page back the same way, but shows no message.
				page --;
				pulltorefreshListView.onRefreshComplete();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);		
		
	}
}
