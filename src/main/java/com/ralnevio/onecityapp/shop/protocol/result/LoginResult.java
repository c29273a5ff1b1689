/*
 * Parses a login reply: flag and info are both required, and only flag 1 together with info 500
 * builds loginEntity from the msg text parsed as JSON.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;

import org.json.JSONObject;

public class LoginResult extends SoapResult{

	public String userName;
	public String description;
	public String logoImageUrl;
	public String address;
	public int level;
	public int shopId;
	public int id;
	public String levelNmae;//用户账号等级
	public boolean recommended;
	public String phone;
	public String officialWebsite;
	public String email;
	public String category;
	public int flag;
	public String msg;
	public int info;
	public String portraitImageUrl;//用户头像
	public String nickname;//用户昵称 
	public LoginEntity loginEntity;
	@Override
	public void parseData(String json) throws Exception {
		JSONObject obj = new JSONObject(json);
		this.flag = obj.getInt("flag");
		// getInt throws when info is missing, even on a failed login.
		this.info = obj.getInt("info");

		if (flag == 1 && info == 500) {

			loginEntity = new LoginEntity(new JSONObject(obj.getString("msg")));
		}else{
			// Any other outcome still gets an empty LoginEntity, so loginEntity is non-null after
			// parseData returns normally.
			loginEntity =new LoginEntity();
		}

	}

}
