/*
 * Turns the address response into a province, city and district tree. Each province becomes an
 * AddressEntity with its City list, and each City gets its District list. The provinces are
 * collected in order in addressEntityLists and by province id in mapsAddress.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import android.annotation.SuppressLint;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.model.AddressEntity;
import com.ralnevio.onecityapp.shop.model.City;
import com.ralnevio.onecityapp.shop.model.District;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressResult extends SoapResult {
	private AddressEntity mAddressEntity;
	public List<AddressEntity> addressEntityLists;
	public Map<String, AddressEntity> mapsAddress;//将addressEntity放到map里面传递，
	public int flag;
	@SuppressLint("NewApi")
	@Override
	public void parseData(String msg) throws Exception {
		// Both collections are recreated on each call, so a repeat parse replaces earlier data. If
		// flag is not 1 they stay empty rather than null.
		addressEntityLists=new ArrayList<AddressEntity>();
		mapsAddress=new HashMap<String, AddressEntity>();
		JSONObject jsonObject=new JSONObject(msg);
		flag=jsonObject.getInt("flag");
		if(flag==1){
			// Each nested array arrives as a string and is parsed again with new JSONArray.
			// Example: msg
			// [{"id":"1","provice":"P","cities":[{"id":"10","city":"C","districts":[{"id":"100","district":"D"}]}]}]
			// yields one entity P with city C holding district D, and mapsAddress maps "1" to P.
			JSONArray jsonArray=new JSONArray(jsonObject.getString("msg"));
			final int length=jsonArray.length();
			for (int i = 0; i <length; i++) {
				final List<City> cityLists=new ArrayList<City>();
				JSONObject json=jsonArray.getJSONObject(i);
				mAddressEntity=new AddressEntity();
				mAddressEntity.setProvince_id(json.getString("id"));
				mAddressEntity.setProvince(json.getString("provice"));
				JSONArray array =new JSONArray(json.getString("cities"));
				for (int j = 0; j < array.length(); j++) {
					final List<District> districtLists=new ArrayList<District>();
					JSONObject cityObject=array.getJSONObject(j);
					City city=new City();
					city.setId(cityObject.getString("id"));
					city.setName(cityObject.getString("city"));
					JSONArray districtArray=new JSONArray(cityObject.getString("districts"));
					int districtlength=districtArray.length();
					for(int k=0;k<districtlength;k++){
						District district=new District();
						JSONObject districtObject=districtArray.getJSONObject(k);
						district.setId(districtObject.getString("id"));
						district.setName(districtObject.getString("district"));
						districtLists.add(district);
					}
					city.setDistrictList(districtLists);
					cityLists.add(city);
				}
				// The entity is added before its city list is set. The list holds the same object,
				// so it still sees the cities.
				addressEntityLists.add(mAddressEntity);
				mAddressEntity.setCityList(cityLists);
				// A repeated province id keeps both entries in the list but only the later one in
				// the map.
				mapsAddress.put(json.getString("id"), mAddressEntity);
			}
		}
	}
}
