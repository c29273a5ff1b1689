/*
 * Builds YellowPageListEntity objects from a list reply. Only when info is 500 and flag is 1 is
 * the "msg" string parsed as a JSON array, with each element passed to the entity's constructor.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.model.YellowPageListEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ECYellowPageListResult extends SoapResult {
	private static final long serialVersionUID = 1017400125298442019L;
	public int info;
	public int flag;

	private String msg;
	/**
	 * Never cleared, so parsing a second reply appends to the first; it stays empty when the info
	 * or flag check fails.
	 */
	private List<YellowPageListEntity> entityList = new ArrayList<YellowPageListEntity>();

	@Override
	public void parseData(String data) throws Exception {
		JSONObject jsonObject = new JSONObject(data);
		info = jsonObject.getInt("info");
		flag = jsonObject.getInt("flag");
		if (info == 500 && flag == 1) {
			msg = jsonObject.getString("msg");
			JSONArray jsonArray = new JSONArray(msg);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				YellowPageListEntity entity = new YellowPageListEntity(jsonArray.getJSONObject(i));
				entityList.add(entity);
			}

		}
	}

	public List<YellowPageListEntity> getEntityList() {
		return entityList;
	}

}
