/*
 * Reads a version check response. Only when flag is 1 and info is 500 is msg parsed as JSON into
 * the version, download page and download URL of a PhoneVersion.
 */
package com.ralnevio.onecityapp.shop.protocol.result;

import com.ralnevio.onecityapp.core.protocol.SoapResult;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckVersionResult extends SoapResult {
	private String msg;
	public int flag;
	public int info;
	private PhoneVersion mPhoneVersion= new PhoneVersion();
	@Override
	public void parseData(String msg) throws Exception {
		JSONObject jsonObject=new JSONObject(msg);
		// flag, info and msg are all required; a missing one throws before any version data is
		// read.
		flag=jsonObject.getInt("flag");
		info=jsonObject.getInt("info");
		this.msg=jsonObject.getString("msg");
		if(flag==1&&info==500){
			JSONObject json=new JSONObject(this.msg);
			mPhoneVersion.version=json.getString("version");
			mPhoneVersion.downloadpage=json.getString("downloadpage");
			mPhoneVersion.downloadurl=json.getString("downloadurl");
			
		}
	}
	
	/**
	 * When the condition in parseData did not hold, the returned PhoneVersion has all three fields
	 * null.
	 */
	public PhoneVersion getmPhoneVersion() {
		return mPhoneVersion == null ? new PhoneVersion() : mPhoneVersion;
	}
	
	 public class PhoneVersion implements Serializable{
		private static final long serialVersionUID = 2575247227788525707L;
		public String version;
		 public String downloadpage;
		 public String downloadurl;
		 @Override
		public String toString() {
			 return "version="+version+", downloadpage="+downloadpage+", downloadurl="+downloadurl;
		}
	 }

}
