/*
 * Shows a list of cities passed in by the caller and returns the tapped one as an activity result.
 * The caller supplies the list as a serializable extra under DATA_LIST and an integer under
 * COME_IN_FLAG. That flag decides which result code the chosen city comes back with. Leaving by
 * the back icon or back key returns result code 100 with no data.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.adapter.CityAdapter;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.City;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

public class CityActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	public static final String COME_IN_FLAG = "come_flag";
	public static final String DATA_LIST = "list_values";
	private List<City> mCityList;
	private ListView mCityListView;
	private CityAdapter mCityAdapter;
	//省市区发往的地方标识
	public int code = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provice_select_layout);
		// Both extras are required: getExtras() must return a bundle, and the list extra must be a
		// serializable List of City.
		mCityList = (List<City>) getIntent().getExtras().getSerializable(DATA_LIST);
		code = getIntent().getExtras().getInt(COME_IN_FLAG);
		initView();
	}

	private void initView() {
		ImageView backIb = (ImageView) findViewById(R.id.ec_back);
		TextView nameTv = (TextView) findViewById(R.id.name_tv);
		backIb.setOnClickListener(this);
		nameTv.setText("城市");
		mCityListView = (ListView) findViewById(R.id.provice_list);
		mCityAdapter = new CityAdapter(this, mCityList);
		mCityListView.setAdapter(mCityAdapter);
		mCityListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			setResult(100);
			finish();
			System.gc();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Result 100 marks a return without a selection, the same as the back icon.
		setResult(100);
		finish();
		System.gc();
		super.onBackPressed();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		City city = mCityList.get(position);
		// The intent only carries the city back as result data and is not started here; the city
		// goes under the DATA_LIST key.
		Intent intent = new Intent(this, ProvinceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(DATA_LIST, city);
		intent.putExtras(bundle);
		// The result code echoes the incoming flag; for any flag other than 212 or 213 no result
		// is set before finishing.
		switch (code) {
		case 212:
			setResult(212, intent);
			break;
		case 213:
			setResult(213, intent);
			break;
		}
		finish();
		System.gc();
	}
}
