/*
 * Parses the reply to collecting a product and requires integer "flag" and "info". "msg" is read
 * only when flag is 1 and info is 500; otherwise it stays null.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import android.util.Log;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import org.json.JSONObject;

/***
 * 网购模块中收藏商品
 */
public class ECCollectionResult extends SoapResult {

		@Override
		public void parseData(String data) throws Exception {
			JSONObject jsonObject = new JSONObject(data);
			Log.i("info", "response" + data);
			flag = jsonObject.getInt("flag");
			info = jsonObject.getInt("info");
			if (flag == 1&&info==500) {
				msg = jsonObject.getString("msg");

			}

		}
	private String msg;
	public int info;
	public int flag;

}
