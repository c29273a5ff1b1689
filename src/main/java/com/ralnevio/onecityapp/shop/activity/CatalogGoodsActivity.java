/*
 * Lists goods for one category id taken from the intent, loading paged sale data through
 * ECBusinessAdapter, with the title from "level3Name". Depending on the id path and detail id
 * passed in, it may first open ECSupplyDetailsActivity on top while still building the list.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.shop.adapter.ECBusinessAdapter;
import com.ralnevio.onecityapp.shop.protocol.result.BussnissItem;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;

public class CatalogGoodsActivity extends BaseActivity {
	
	
	private ECBusinessAdapter mSaleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_catalog_goods);
		int level3Id = getIntent().getIntExtra("level3Id", 0);
		String title = getIntent().getStringExtra("level3Name");
		ArrayList<Integer> levels = getIntent().getIntegerArrayListExtra("levels");
		int detailId = getIntent().getIntExtra("detailId",0);
		// More than three ids send the third as the detail type, so [10, 25, 7, 3] gives stype 7.
		// Otherwise, two or more ids with a non-zero detail id send the second id.
		if(levels!=null && levels.size()>3){
			Intent  intent  = new Intent(CatalogGoodsActivity.this,ECSupplyDetailsActivity.class);
			intent.putExtra("stype", levels.get(2));
			intent.putExtra("intent.id",detailId);
			startActivity(intent);
		}else if(levels != null && levels.size() >= 2 && detailId != 0){
			Intent intent = new Intent(CatalogGoodsActivity.this, ECSupplyDetailsActivity.class);
			intent.putExtra("stype", levels.get(1));
			intent.putExtra("intent.id", detailId);
			startActivity(intent);
		}else if(levels != null){
			levels.size();
		}
		//返回
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CatalogGoodsActivity.this,SearchActivity.class);
				startActivity(intent);
				
			}
		});
		
		((TextView)findViewById(R.id.ec_title)).setText(title);
		// A missing or zero category id leaves the list unbuilt.
		if(level3Id!=0){
			updateListView(level3Id);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private void updateListView(int typeId){
		//根据items列表加载列表
		ListView  list = (ListView) findViewById(R.id.goods_list);
		if(list != null){
			// Sale-type adapter bound to the list and given the type id before the first page is
			// selected and loaded.
			mSaleAdapter = new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.SALE_TYPE, this);
			mSaleAdapter.setListView(list);
			mSaleAdapter.setMemberID(0);
			mSaleAdapter.setStype(typeId);
			mSaleAdapter.moveToFristPage();
			mSaleAdapter.loadData();
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,
						long id) {
					// Each row view holds its BussnissItem under R.id.tag_item; that item's id
					// opens the detail screen.
					BussnissItem item = (BussnissItem)v.getTag(R.id.tag_item);
					Intent intent = new Intent(getApplicationContext(), ECSupplyDetailsActivity.class);
					intent.putExtra("intent.id", item.id);
					startActivity(intent);
					
				}
			});
			
		}
	}
	
}
