/*
 * Lets the user pick a province, then a city, and passes both back to the caller. The province
 * list is parsed from XML on a background thread and posted to the main thread, which refills the
 * adapter's list. Tapping a province starts CityActivity with that province's cities and the entry
 * code read from COMEIN_FLAG. When the city screen returns any result code but 100, the province
 * name and the chosen City are packed into this screen's result and the screen finishes.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.adapter.ProviceListAdapter;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.City;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.Provice;
import com.ralnevio.onecityapp.utils.ParsProviceXml;
import com.ralnevio.wanbotongcheng.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市选择
 *
 */
public class ProvinceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Serves both as a handler message code and as one of the two entry codes this screen acts on.
	 */
	public static final int UPDATE_ADAPTER = 213;
	public static final int HOME_CODE = 212; //从首页过来
	public static final String COMEIN_FLAG = "comein";  //用于判断该界面从哪一个地方进来的
	public static final String PROVICE_LIST = "provice_list";
	public static final String HOME_FLAG = "home_list";  //首页传递的数据
	private ListView mProviceListView;
	private ProviceListAdapter proviceAdapter;
	/**
	 * Name of the last tapped province, kept until the city result returns so it can be sent back
	 * with the city.
	 */
	private String mProivceStr;
	
	/**
	 * Entry code from the intent; only HOME_CODE and UPDATE_ADAPTER lead anywhere on an item tap.
	 */
	private int comeInCode = 0;  //代表跳转
	
	private List<Provice> mProviceList;
	
	/**
	 * Redraws the list on an UPDATE_ADAPTER message; the parsing thread posts a Runnable to this
	 * handler so the list changes on the main thread.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_ADAPTER:
				proviceAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provice_select_layout);
		
		initView();
		
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		ImageView backIb = (ImageView) findViewById(R.id.ec_back);
		backIb.setOnClickListener(this);
		// The intent is expected to carry extras, since getExtras() is used directly.
		comeInCode = getIntent().getExtras().getInt(COMEIN_FLAG);
		mProviceListView = (ListView) findViewById(R.id.provice_list);
		if(mProviceList == null) {
			mProviceList = new ArrayList<Provice>();
		}
		proviceAdapter = new ProviceListAdapter(ProvinceActivity.this, mProviceList);
		mProviceListView.setAdapter(proviceAdapter);
		mProviceListView.setOnItemClickListener(ProvinceActivity.this);
		
		saxProviceThread();
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ec_back:
			finish();
			System.gc();
			break;
		}
	}
	
	/**
	 * 解析XML文件
	 */
	private void saxProviceThread() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Provinces are parsed here; the main thread replaces the list contents and
				// redraws.
				final List<Provice> parsed = ParsProviceXml.isSaxXml(ProvinceActivity.this);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(mProviceList == null) {
							mProviceList = new ArrayList<Provice>();
						}else {
							mProviceList.clear();
						}
						mProviceList.addAll(parsed);
						proviceAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ProvinceActivity.this, CityActivity.class);
		Bundle bundle = new Bundle();
		// The province's city list travels to CityActivity as one Serializable under
		// "list_values".
		bundle.putSerializable("list_values", (Serializable)mProviceList.get(position).city);
		mProivceStr = mProviceList.get(position).name;
		// With any other entry code the tap only stores the province name and opens nothing.
		switch(comeInCode) {
		case HOME_CODE:
			bundle.putInt("come_flag", HOME_CODE);
			intent.putExtras(bundle);
			startActivityForResult(intent, HOME_CODE);
			break;
		case UPDATE_ADAPTER:
			bundle.putInt("come_flag", UPDATE_ADAPTER);
			intent.putExtras(bundle);
			startActivityForResult(intent, UPDATE_ADAPTER);
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 from the city screen keeps this screen open; any other code expects data
		// holding a City under "list_values".
		if(resultCode != 100) {
			City city = (City) data.getExtras().getSerializable("list_values");
			Intent intent = new Intent(ProvinceActivity.this, MySelfSettingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("name", mProivceStr);
			bundle.putSerializable("list_values", city);
			intent.putExtras(bundle);
			// The city screen's result code is passed on only when it is one of the two known
			// codes; otherwise the screen finishes without setting a result.
			if(resultCode == UPDATE_ADAPTER){
				setResult(UPDATE_ADAPTER, intent);
			}else if(resultCode == HOME_CODE){
				setResult(HOME_CODE, intent);
			}
			finish();
			System.gc();
		}
	}
	
}
