/*
 * Base class for one SOAP request. The constructor chooses the endpoint from the action type and
 * fills a JSON object with device, app, city and user fields, while addParam collects plain SOAP
 * properties such as "operate". ProtocolManager checks isValid and calls putParams, which copies
 * the properties onto the request with the JSON serialized under "args". It later calls onFinish
 * or onError, which parse the reply with the subclass's parseJson and post the outcome to the
 * listener. The Future kept from submission lets the request be cancelled.
 */
package com.ralnevio.onecityapp.core.protocol;

import android.text.TextUtils;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.FileCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.utils.Log;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public abstract class SoapAction<T> {
	
	public enum ACTION_TYPE {
		ACTION_SYSTEM, ACTION_COMMON, ACTION_SHOP
	}
	
	public final int VERSION = 120;
	protected FileCache mCache = FileCache.getInstance();
	
	private Future<?> future;
	
	private boolean isLoading = false;
	
	private ActionListener<T> listener;
	private T result;

	private String wsdl;
	private String targetNameSpace;
	private String method;
	
	private HashMap<String, Object> params;
	
	public SoapAction(ACTION_TYPE actionType, String method) {
		// Only ACTION_COMMON sets wsdl and targetNameSpace. For other types both stay null, so
		// isValid returns false and ProtocolManager will not queue the action unless forTest is
		// on.
		if (actionType == ACTION_TYPE.ACTION_COMMON) {
			// The "soap.url" system property, when set, replaces the default endpoint.
			wsdl = System.getProperty("soap.url", "https://soap.example/openapi/soap/apiserver.php?wsdl");
			targetNameSpace = "http://soap.example/";
		}
		this.method = method;
		addJsonParam("device_type", "2");
		addJsonParam("appid", Constants.INDUSTRY_ID);
		addJsonParam("jp_device_id", Constants.jp_device_id);
		addJsonParam("device_id", Constants.device_id);
		if (Constants.INDUSTRY_ID == 35) {
			addJsonParam("version", "3.0.0");
		} else {
			addJsonParam("version", Constants.PROTOCAL_VERSION);
		}
		addJsonParam("keycode", "YOUR_KEYCODE");
		
		addParam("operate", this.method);
		
		if(Constants.IS_SHOPPINGUNIT){
			addJsonParam("city_id", Constants.SHOPPINGUNIT_CITYID);
			addJsonParam("province_id",Constants.SHOPPINGUNIT_PROVICEID);
		}
		else{
			addJsonParam("cityid", Constants.LBS_CITYID);
			addJsonParam("provinceid",Constants.PROVINCEID);
		}
		// A LoginEntity cached under "isLogined" supplies cur_userid; without one, "0" is sent.
		LoginEntity readCacheObject = (LoginEntity)DataCache.getInstance().get("isLogined");
		if(readCacheObject== null){
			addJsonParam("cur_userid","0");
		}
		
		else{
			addJsonParam("cur_userid",readCacheObject.id);
		}
		// Clears the shared flag once this action has read it. Only the one action built after the
		// flag was set sends city_id/province_id; later actions go back to cityid/provinceid.
		Constants.IS_SHOPPINGUNIT = false;
	}

	public void setActionListener(ActionListener<T> listener) {
		this.listener = listener;
	}

	public void setFuture(Future<?> furture) {
		this.future = furture;
	}
	
	/**
	 * Does nothing before setFuture has been called, or once the Future is already cancelled.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		if (future != null && !future.isCancelled()) {
			future.cancel(mayInterruptIfRunning);
		}
	}

	public boolean isLoading() {
		return isLoading;
	}
	
	/**
	 * Called on a pool thread; the listener itself runs on the application's handler. A null json
	 * delivers onSucceed(null), and a parseJson exception becomes onError.
	 */
	public void onFinish(final String json) {
		isLoading = false;
		try {
			if (json != null) {
				result = parseJson(json);
			} else {
				result = null;
			}
			if (listener != null) {
				WiseSiteApplication.getContext().mHandler.post(new Runnable() {

					@Override
					public void run() {
						listener.onSucceed(result);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			onError();
		}
	}
	
	public void onError() {
		isLoading = false;
		if (listener != null) {
			WiseSiteApplication.getContext().mHandler.post(new Runnable() {
						@Override
				public void run() {
					listener.onError(1);
				}
			});
		}
	}
	//---------------获取协议相关属性----------------
	
	public String getWsdl() {
		return wsdl;
	}
	
	public String getTargetNameSpace() {
		return targetNameSpace;
	}
	
	public String getMethod() {
		return method;
	}
	
	/**
	 * String.valueOf turns a null namespace into "null". Otherwise namespace "ns/" and method
	 * "login" give "ns/login".
	 */
	public String getSoapAction() {
		StringBuilder builder = new StringBuilder(String.valueOf(targetNameSpace));
		builder.append(method);
		return builder.toString();
	}
	//-----------------相关接口调用的参数-------------
	protected void addParam(String name, Object value) {
		// A blank name or a null value is ignored, and a repeated name replaces the earlier value.
		if (name == null || name.trim().length() == 0 || value == null) {
			return;
		}
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put(name, value);
	}
	
	private JSONObject infoJsonObject;
	public boolean addJsonParam(String name, Object value){
		boolean succeed = false;
		if (name == null|| name.trim().length() == 0) {
			return succeed;
		}
		if (infoJsonObject== null) {
			infoJsonObject= new JSONObject();
		}
		try {
			// A null value removes the key. The method returns false only for a blank name or a
			// JSONException.
			if(value != null){
				infoJsonObject.put(name, value);
			}else{
				infoJsonObject.remove(name);
			}
			succeed = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return succeed;
		
		
	}
	
	public Object getJsonParam(String name){
		Object info = null;
		// With no JSON object yet, an empty one is created and null is returned. A missing key
		// makes get throw JSONException, which is caught, so the result is also null.
		if (infoJsonObject== null) {
			infoJsonObject= new JSONObject();
		}else{
			try {
				Log.i("info", "获得json:"+infoJsonObject);
				info = infoJsonObject.get(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	public boolean isValid() {
		return !TextUtils.isEmpty(wsdl)&& !TextUtils.isEmpty(targetNameSpace)&& !TextUtils.isEmpty(method);
	}

	public boolean hasParams() {
		// The constructor always adds JSON fields, so this is true for any constructed action.
		return (infoJsonObject!= null || (params != null && !params.isEmpty()));
	}
	
	public void putParams(SoapObject soapObject) {
		// isLoading becomes true only here, not at submission. "args" is rebuilt from the current
		// JSON on each call, so any JSON fields added before this point are sent.
		isLoading = true;
		//添加json格式的参数
		if(infoJsonObject!= null ){
			addParam("args", infoJsonObject.toString());
		}
		if (params == null || params.isEmpty()) {
			return;
		}
		Set<String> itor = params.keySet();
		// HashMap gives no fixed order, so the order of properties in the request is not defined.
		for (String key : itor) {
			soapObject.addProperty(key, params.get(key));
		}
	}
	
	//-------------------接口回调-----------------
	
	protected abstract T parseJson(String json) throws Exception;
	
	public static interface ActionListener<T> {
		public void onSucceed(T result);
		public void onError(int err);
	}
	
	
}
