/*
 * Typed SoapAction that collects user profile fields as JSON parameters, one setter per key, then
 * parses the reply into a fresh MemberProfileChangeResult through parseData. Each setter adds only
 * its own key, and nothing here requires any field to be set. Region ids come in two independent
 * triples: province_id, city_id and district_id, and h_province_id, h_city_id and h_district_id.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.action;

import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.MemberProfileChangeResult;

//用户资料修改接口
public class MemberProfileChangeAction extends SoapAction<MemberProfileChangeResult>{

	public MemberProfileChangeAction(ACTION_TYPE actionType, String url) {
		super(actionType, url);
		
	}

	@Override
	protected MemberProfileChangeResult parseJson(String json) throws Exception {
		MemberProfileChangeResult result=new MemberProfileChangeResult();
		result.parseData(json);
		return result;
	}
	/**
	 * Sent under the lowercase key userid.
	 */
	public void setUserId(String userId) {
		addJsonParam("userid", userId);
	}
	public void setHeadImage(String headImage) {
		addJsonParam("headimage", headImage);
	}
	public void setNickName(String nickname){
		addJsonParam("nickname", nickname);
	}
	/**
	 * The method is named setRelName, but the key it writes is realname.
	 */
	public void setRelName(String realname){
		addJsonParam("realname", realname);
	}
	public void setDescription(String description){
		addJsonParam("description", description);
	}
	public void setIsign(String isign){
		addJsonParam("isign", isign);
	}
	/**
	 * sex is the only int parameter; every other value, including the birthday, is a string.
	 */
	public void setSex(int sex){
		addJsonParam("sex", sex);
	}
	/**
	 * The birthday is passed on as given, with no format checking.
	 */
	public void setBirthday(String birthday){
		addJsonParam("birthday", birthday);
	}
	public void setprovinceId(String province_id){
		addJsonParam("province_id", province_id);
	}
	public void setCityId(String city_id){
		addJsonParam("city_id", city_id);
	}
	public void setDistrictId(String district_id){
		addJsonParam("district_id", district_id);
	}
	/**
	 * This h_ triple is stored separately from the province_id, city_id and district_id keys
	 * above.
	 */
	public void setHprovinceId(String h_province_id){
		addJsonParam("h_province_id", h_province_id);
	}
	public void setHcityId(String h_city_id){
		addJsonParam("h_city_id", h_city_id);
	}
	public void setHdistrictId(String h_district_id){
		addJsonParam("h_district_id", h_district_id);
	}
	public void setTypeId(String type_id){
		addJsonParam("type_id", type_id);
	}
	
	
	
	
}
