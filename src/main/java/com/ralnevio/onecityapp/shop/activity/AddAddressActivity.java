/*
 * Activity for entering a new delivery address or editing one passed in the intent. onCreate
 * creates a main-thread Handler, then initData requests the province/city/district tree. The
 * request callback fills provinceList and the default child lists, then posts ADD_ADDRESS_SUCCESS
 * so the handler can set the three region labels and ids. Tapping a region label rebuilds the
 * shared popup with a list for that level. Picks write provinceId, cityId and districtId. Save
 * validates the form, then sends either an add action or an update through UpdateAddressAsy, and
 * finishes with result code ADD_ADDRESS_SUCCESS.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.AddAddressAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.UpdateAddressAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.Address;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.AddAddressResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.UpdateAddressResult;
import com.ralnevio.onecityapp.shop.adapter.CityLocationAdapter;
import com.ralnevio.onecityapp.shop.adapter.DistrictLocationAdapter;
import com.ralnevio.onecityapp.shop.adapter.ProviceLocationAdapter;
import com.ralnevio.onecityapp.shop.model.AddressEntity;
import com.ralnevio.onecityapp.shop.model.City;
import com.ralnevio.onecityapp.shop.model.District;
import com.ralnevio.onecityapp.shop.model.Province;
import com.ralnevio.onecityapp.shop.protocol.action.AddressAction;
import com.ralnevio.onecityapp.shop.protocol.result.AddressResult;
import com.ralnevio.onecityapp.utils.MultlevelPopupWindow;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Value 0 serves two roles: the handler message code for "region data loaded" and the result
	 * code passed to setResult after a save.
	 */
	public static final int ADD_ADDRESS_SUCCESS = 0;

	private ImageView img_back;
	private EditText et_name, et_phone, et_address, et_postcode;
	private TextView tv_province, tv_city, tv_district;
	private TextView btn_save;

	private List<Province> provinceList;// 省份
	/**
	 * cityList is the full city list of the chosen province. cityChildList is what the city popup
	 * shows. Both handlers assign them the same list, and only cityChildList gets a default in
	 * onSucceed.
	 */
	private List<City> cityList, cityChildList;// 城市
	private List<District> disList, disChildList;// 区县
	private List<AddressEntity> addressEntityLists;
	/**
	 * Keyed by province id string from the server result, so a province pick looks up its cities
	 * with provinceId directly.
	 */
	private Map<String, AddressEntity> mapsAddress;
	private LoginEntity mLoginEntity;
	private RelativeLayout add_address_top;

	private int popType = 1;
	private static final int PROVINCE_POP = 1;// 省份
	private static final int CITY_POP = 2;// 城市
	private static final int DISTRICT_POP = 3;// 区县

	/**
	 * Always 0: the index of the default city or district picked whenever a higher level changes.
	 */
	private int firstPos = 0;
	/**
	 * The three ids are held as strings and only parsed to int when an added address is rebuilt.
	 * They stay empty until the load handler, the passed address or a popup pick sets them.
	 */
	private String provinceId = "";
	private String cityId = "";
	private String districtId = "";

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private boolean isModify = false;
	/**
	 * Address passed through the "address" extra. It is non-null when editing, and its id and
	 * default_flag go into the update request.
	 */
	private Address address;
	private Handler handler;
	private MultlevelPopupWindow locationPopupWindow;
	/**
	 * From the "isUpdate" extra: true sends the update task, false sends the add action.
	 */
	private boolean isUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_layout);
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		// Dismissed only by the handler once the region data has arrived.
		showProgress("正在加载");
		// Created on the main thread in onCreate, so the region callback's sendEmptyMessage runs
		// these view updates on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ADD_ADDRESS_SUCCESS:
					// Editing: loads the cities of the address's province and the districts of its
					// city, so later popups start from them. The ids set in initViews stay as they
					// are.
					if (address != null) {
						cityList = mapsAddress.get(
								String.valueOf(address.getProvince_id()))
								.getCityList();
						cityChildList = cityList;
						// If no city id matches, disList stays unset and disChildList keeps the
						// first district list set in onSucceed.
						for (City city : cityList) {
							if (city.getId().equals(
									String.valueOf(address.getCity_id()))) {
								disList = city.getDistrictList();
								disChildList = disList;
								break;
							}
						}
						tv_province.setText(address.getProvince());
						tv_city.setText(address.getCity());
						tv_district.setText(address.getDistrict());
					} else {
						tv_province.setText(provinceList.get(0).getName());
						tv_city.setText(cityChildList.get(0).getName());
						tv_district.setText(disChildList.get(0).getName());

						provinceId = provinceList.get(firstPos).getId();
						cityId = cityChildList.get(firstPos).getId();
						districtId = disChildList.get(firstPos).getId();
					}
					dismissProgress();
				// No break above, so control falls into default, which only breaks.
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};

		// initData must come first because it reads the address extra that initViews uses to
		// prefill the form. An exception is printed, leaving setup partly done.
		try {
			initData();
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		// The login entity cached under "isLogined". Its id is sent as userid in both add and
		// update requests.
		mLoginEntity = (LoginEntity) DataCache.getInstance().get("isLogined");
		// Start as empty lists so the popup adapters have lists to show before the response
		// arrives.
		provinceList = new ArrayList<Province>();
		cityChildList = new ArrayList<City>();
		disChildList = new ArrayList<District>();
		//获取省、市、区
		AddressAction addressAction = new AddressAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "PcdJson");
		addressAction.setActionListener(new SoapAction.ActionListener<AddressResult>() {
			@Override
			public void onSucceed(AddressResult result) {
				// Only flag 1 fills the lists and posts the message. Any other flag leaves them
				// empty and posts nothing.
				addressEntityLists = new ArrayList<AddressEntity>();
				mapsAddress = new HashMap<String, AddressEntity>();
				if (result.flag == 1) {
					addressEntityLists = result.addressEntityLists;
					mapsAddress = result.mapsAddress;
					// One Province per entity, in the same order, so a popup position indexes
					// provinceList and addressEntityLists alike.
					for (int i = 0; i < addressEntityLists.size(); i++) {
						AddressEntity addressEntity = addressEntityLists.get(i);
						Province provice = new Province();
						provice.setId(addressEntity.getProvince_id());
						provice.setName(addressEntity.getProvince());
						provinceList.add(provice);
					}
					// get(0) needs at least one province whose first city exists. These become the
					// defaults the handler shows for a new address.
					cityChildList = addressEntityLists.get(0).getCityList();
					disChildList = addressEntityLists.get(0).getCityList()
							.get(0).getDistrictList();
					handler.sendEmptyMessage(ADD_ADDRESS_SUCCESS);
				}
			}

			@Override
			public void onError(int resultCode) {
			}
		});
		ProtocolManager.getProtocolManager().submitAction(addressAction);
		// Mode 0 is MODE_PRIVATE. These prefs are read only after a successful update.
		sp = getSharedPreferences("orderAddress", 0);
		editor = sp.edit();

		address = (Address) getIntent().getSerializableExtra("address");
	}

	private void initViews() {
		add_address_top = (RelativeLayout) findViewById(R.id.top);
		btn_save = (TextView) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		img_back = (ImageView) findViewById(R.id.btn_left);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("收货地址");
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		et_postcode = (EditText) findViewById(R.id.et_postcode);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_district = (TextView) findViewById(R.id.tv_district);

		tv_province.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_district.setOnClickListener(this);

		if (address != null) {
			et_name.setText(address.getContact());
			et_phone.setText(address.getMobile());
			et_address.setText(address.getAddress());
			// Zipcode is numeric here, so it is concatenated with "" to give text. The ids are
			// turned into strings to match the mapsAddress keys.
			et_postcode.setText(address.getZipcode() + "");
			tv_province.setText(address.getProvince());
			tv_city.setText(address.getCity());
			tv_district.setText(address.getDistrict());

			provinceId = String.valueOf(address.getProvince_id());
			cityId = String.valueOf(address.getCity_id());
			districtId = String.valueOf(address.getDistrict_id());
		}

		// Created once. showPopwindow swaps its content on each label tap.
		locationPopupWindow = new MultlevelPopupWindow(AddAddressActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_save:
			// Checks run in order and the first failure shows its toast and stops. For example,
			// phone "123" is non-empty but fails isMobileNum. Postcode "10001" has length 5, so it
			// fails the six-character check.
			if (et_name.getText().toString().isEmpty()) {
				Toast.makeText(AddAddressActivity.this, "请填写收货人",
						Toast.LENGTH_SHORT).show();
			} else if (et_phone.getText().toString().isEmpty()) {
				Toast.makeText(AddAddressActivity.this, "请填写手机号",
						Toast.LENGTH_SHORT).show();
			} else if (!Util.isMobileNum(et_phone.getText().toString())) {
				Toast.makeText(AddAddressActivity.this, "手机格式不正确",
						Toast.LENGTH_SHORT).show();
			} else if (et_address.getText().toString().isEmpty()) {
				Toast.makeText(AddAddressActivity.this, "请填写详细地址",
						Toast.LENGTH_SHORT).show();
			} else if (et_postcode.getText().toString().isEmpty()) {
				Toast.makeText(AddAddressActivity.this, "请填写邮编",
						Toast.LENGTH_SHORT).show();
			} else if (et_postcode.getText().toString().length() != 6) {
				Toast.makeText(AddAddressActivity.this, "请正确填写邮编",
						Toast.LENGTH_SHORT).show();
			} else {
				showProgress("正在保存");

				if (isUpdate) {
					new UpdateAddressAsy().execute();
				} else {
					// Ids are sent as strings, and the form texts are sent as typed.
					AddAddressAction action = new AddAddressAction(
							SoapAction.ACTION_TYPE.ACTION_COMMON, "addaddress");
					action.addJsonParam("userid", mLoginEntity.id);
					action.addJsonParam("province_id", provinceId);
					action.addJsonParam("city_id", cityId);
					action.addJsonParam("district_id", districtId);
					action.addJsonParam("contact", et_name.getText().toString());
					action.addJsonParam("mobile", et_phone.getText().toString());
					action.addJsonParam("address", et_address.getText()
							.toString());
					action.addJsonParam("zipcode", et_postcode.getText()
							.toString());
					action.setActionListener(new SoapAction.ActionListener<AddAddressResult>() {
						@Override
						public void onSucceed(AddAddressResult result) {
							// Only info 500 rebuilds the address and finishes with
							// ADD_ADDRESS_SUCCESS. Other values do nothing here.
							if (result.info == 500) {
								dismissProgress();

								Address address = new Address();
								address.setAddress(et_address.getText()
										.toString());
								address.setCity(tv_city.getText().toString());
								address.setProvince(tv_province.getText()
										.toString());
								address.setDistrict(tv_district.getText()
										.toString());

								address.setProvince_id(Integer
										.parseInt(provinceId));
								address.setCity_id(Integer.parseInt(cityId));
								address.setDistrict_id(Integer
										.parseInt(districtId));

								address.setDefault_flag(0);
								address.setMobile(et_phone.getText().toString());
								address.setZipcode(Integer.parseInt(et_postcode
										.getText().toString()));
								setResult(ADD_ADDRESS_SUCCESS);
								finish();
							}
						}

						@Override
						public void onError(int resultCode) {
							dismissProgress();
						}
					});
					ProtocolManager.getProtocolManager().submitAction(action);
				}

				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		// Each label rebuilds the popup for its level, then shows it anchored to the top bar.
		case R.id.tv_province:
			showPopwindow(PROVINCE_POP);
			locationPopupWindow.showMultlevelWindow(add_address_top);
			break;
		case R.id.tv_city:
			showPopwindow(CITY_POP);
			locationPopupWindow.showMultlevelWindow(add_address_top);
			break;
		case R.id.tv_district:
			showPopwindow(DISTRICT_POP);
			locationPopupWindow.showMultlevelWindow(add_address_top);
			break;
		default:
			break;
		}
	}

	private void showPopwindow(int type) {
		// Clears the popup container and inflates a fresh list each time. All three adapters are
		// built over the current lists. Province and city listeners get the lower-level adapters
		// to refresh, and the lower lists are also stored in fields so the next popup shows them.
		LinearLayout parentLayout = (LinearLayout) locationPopupWindow
				.getContentView().findViewById(R.id.multlevelLayout);
		parentLayout.removeAllViews();

		LinearLayout listLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.popupwindow_layout, null);
		ListView lv = (ListView) listLayout.findViewById(R.id.lv_popupwindow);
		ProviceLocationAdapter provLocatonAdapter = new ProviceLocationAdapter(
				this, provinceList, 0);

		CityLocationAdapter cityLocatonAdapter = new CityLocationAdapter(this,
				cityChildList, 0);

		DistrictLocationAdapter disLocationAdapter = new DistrictLocationAdapter(
				this, disChildList);

		if (type == PROVINCE_POP) {
			lv.setAdapter(provLocatonAdapter);
			lv.setOnItemClickListener(new ProviceOnItemClick(
					cityLocatonAdapter, disLocationAdapter));
		} else if (type == CITY_POP) {
			lv.setAdapter(cityLocatonAdapter);
			lv.setOnItemClickListener(new CityOnItemClickListener(
					disLocationAdapter));
		} else if (type == DISTRICT_POP) {
			lv.setAdapter(disLocationAdapter);
			lv.setOnItemClickListener(new DisOnItemClickListener());
		}
		parentLayout.addView(listLayout);

	}

	private class ProviceOnItemClick implements AdapterView.OnItemClickListener {
		private CityLocationAdapter cityLocationAdapter;
		private DistrictLocationAdapter disLocationAdapter;

		public ProviceOnItemClick(CityLocationAdapter cityLocationAdapter,
				DistrictLocationAdapter disLocationAdapter) {
			this.cityLocationAdapter = cityLocationAdapter;
			this.disLocationAdapter = disLocationAdapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Example: picking position 2 sets provinceId to the id of provinceList.get(2). cityId
			// becomes that province's first city, and districtId becomes that city's first
			// district. All three labels update before the popup closes.
			provinceId = provinceList.get(position).getId();
			cityList = mapsAddress.get(provinceId).getCityList();
			cityChildList = cityList;
			cityLocationAdapter.Refresh(cityChildList);

			// 选择省份后默认显示第一个城市的区县
			disList = cityList.get(0).getDistrictList();
			disChildList = disList;
			disLocationAdapter.Refresh(disChildList);

			cityId = cityChildList.get(firstPos).getId();
			districtId = disChildList.get(firstPos).getId();

			tv_province.setText(provinceList.get(position).getName());
			tv_city.setText(cityChildList.get(firstPos).getName());
			tv_district.setText(disChildList.get(firstPos).getName());

			locationPopupWindow.dismiss();
		}
	}

	private class CityOnItemClickListener implements AdapterView.OnItemClickListener {
		private DistrictLocationAdapter disLocationAdapter;

		private CityOnItemClickListener(
				DistrictLocationAdapter disLocationAdapter) {
			this.disLocationAdapter = disLocationAdapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Searches cityList by the picked id to reach its districts. A new empty City is the
			// fallback when nothing matches.
			cityId = cityChildList.get(position).getId();
			City selectCity = new City();
			for (City city : cityList) {
				if (cityId.equals(city.getId())) {
					selectCity = city;
					break;
				}
			}

			// The district list becomes the chosen city's, and its first entry becomes the
			// default.
			disChildList = selectCity.getDistrictList();
			disLocationAdapter.Refresh(disChildList);

			districtId = disChildList.get(firstPos).getId();

			tv_city.setText(cityChildList.get(position).getName());
			tv_district.setText(disChildList.get(firstPos).getName());

			locationPopupWindow.dismiss();
		}
	}

	private class DisOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Changes only the district id and label. Province and city stay as they were.
			districtId = disChildList.get(position).getId();

			tv_district.setText(disChildList.get(position).getName());

			locationPopupWindow.dismiss();
		}
	}

	/**
	 * Builds and submits the update request from the background thread. It reads address, so it
	 * runs only on the edit path, where address was passed in.
	 */
	private class UpdateAddressAsy extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			UpdateAddressAction action = new UpdateAddressAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "changeaddress");
			action.addJsonParam("userid", mLoginEntity.id);
			action.addJsonParam("province_id", provinceId);
			action.addJsonParam("city_id", cityId);
			action.addJsonParam("district_id", districtId);

			// Sends the original address id and default_flag so the server updates that record.
			action.addJsonParam("address_id", address.getAddress_id());
			action.addJsonParam("contact", et_name.getText().toString());
			action.addJsonParam("mobile", et_phone.getText().toString());
			action.addJsonParam("address", et_address.getText().toString());
			action.addJsonParam("zipcode", et_postcode.getText().toString());
			action.addJsonParam("default_flag", address.getDefault_flag());
			action.setActionListener(new SoapAction.ActionListener<UpdateAddressResult>() {
				@Override
				public void onSucceed(UpdateAddressResult result) {
					if (result.info == 500) {
						// If prefs hold a default address with this same id, the address field is
						// rebuilt from the stored strings. Ids and postcode are parsed with
						// Integer.parseInt.
						if (sp.getBoolean("has_default_address", false)
								&& sp.getString("address_id", "").equals(
										address.getAddress_id() + "")) {
							address = new Address();
							address.setAddress_id(Integer.parseInt(sp
									.getString("address_id", "")));
							address.setAddress(sp.getString("address", ""));
							address.setContact(sp.getString("contact", ""));
							address.setMobile(sp.getString("mobile", ""));
							address.setCity(sp.getString("city", ""));
							address.setProvince(sp.getString("province", ""));
							address.setDistrict(sp.getString("district", ""));
							address.setProvince_id(Integer.parseInt(sp
									.getString("provinceId", "")));
							address.setCity_id(Integer.parseInt(sp.getString(
									"cityId", "")));
							address.setDistrict_id(Integer.parseInt(sp
									.getString("districtId", "")));
							address.setZipcode(Integer.parseInt(sp.getString(
									"postcode", "")));
						}
						dismissProgress();
						setResult(ADD_ADDRESS_SUCCESS);
						finish();
					} else {
						// The server's msg is shown, and the progress dialog stays up.
						Toast.makeText(AddAddressActivity.this, result.msg,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(int resultCode) {
					dismissProgress();
					Toast.makeText(AddAddressActivity.this, "修改失败",
							Toast.LENGTH_SHORT).show();
				}
			});
			ProtocolManager.getProtocolManager().submitAction(action);
			return null;
		}

	}
}
