/*
 * Background service that registers the device with the server ("devicebook") and then polls for
 * messages ("msg_getmsg"), posting a notification for the first unread one. onStart reads the
 * Android ID, registers a connectivity receiver, gets the NotificationManager and schedules a
 * Timer task that first runs after 15 s and then every 150 s. Until a devicebook response has been
 * parsed, each timer tick and each change to Wi-Fi or mobile connectivity retries registration.
 * Both request types share one failure counter that drives up to three immediate resubmits.
 * onDestroy unregisters the receiver and cancels the timer.
 */
package com.ralnevio.onecityapp.shop.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.NotificationActivity;
import com.ralnevio.wanbotongcheng.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

//接受广播服务器
public class PushService extends Service {
	/**
	 * Set in onStart and sent as UUID with both request types, so requests need onStart to have
	 * run first.
	 */
	private String androidId;
	private Timer timer = new Timer();
	/**
	 * Static flag set to true when a message notification is posted; nothing in this class sets it
	 * back to false.
	 */
	public static boolean HAVINGNEW = false;
	/**
	 * Shared by devieUUID and downloadData failures: failures 1 to 3 each resubmit, and at 3 the
	 * next failure resets it to 0 without resubmitting. A success leaves it unchanged, so earlier
	 * failures count toward the limit.
	 */
	private int error = 0;
	/**
	 * Becomes true once any devicebook response is parsed, even when its flag is 0, and from then
	 * on stops the timer and connectivity retries of registration.
	 */
	private boolean isDevicebook = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through startService.
		return null;
	}
	
	@Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        //获取androidId
        androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        //申明广播
        IntentFilter localIntentFilter = new IntentFilter(PushService.class.getName());  
	    // The filter also matches the class-name action, which nothing sends (a notification tap
	    // opens NotificationActivity). mReceiver reacts only to connectivity changes.
	    localIntentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
	    registerReceiver(mReceiver, localIntentFilter);  // 注册自定义广播接收器  
	    //声明NotificationManage
	    nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    //绑定UUID
	    devieUUID();
	    //开启定时器，定时获取数据
	    timer.scheduleAtFixedRate(new TimerTask(){
	        @Override
	        public void run() {
	        	// Runs on the Timer's own thread, not the main thread; registration is retried
	        	// first while it has not succeeded, then messages are fetched.
	        	if (!isDevicebook) {
	        		devieUUID();
				}
	            downloadData();
	        }}, 15*1000, 150*1000);  
	    
    }
	
	/**
	 * Assigned in onStart and used from parseJson to post notifications.
	 */
	private NotificationManager nm;
	//广播接虚者
	private BroadcastReceiver mReceiver = new BroadcastReceiver() { 
	    @Override  
	    public void onReceive(Context context, Intent intent) {
	        //如果是网络连接变化 判断手机是否有网络连接
	    	if(android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
	    		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
	    		boolean wifi = false;
	    		boolean netInfo = false;
	    		NetworkInfo.State wifiState = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	    		if(wifiState == NetworkInfo.State.CONNECTED)
	    			wifi = true;
	    		
	    		// getNetworkInfo returns null on devices with no mobile network type, hence the
	    		// null guard on the next line.
	    		NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
	    		if(mobile == NetworkInfo.State.CONNECTED)
	    			netInfo = true;
	    		
	    		// Registration is retried only when Wi-Fi or mobile data is connected; a
	    		// disconnect broadcast does nothing.
	    		if(wifi || netInfo){
	    			 //执行绑定UUID
	    	        if (!isDevicebook) {
	    	        	devieUUID();
					}
	    		}
	    	}
	    }
	};
	
	
	
	  /**
	   * Sends a devicebook request with the Android ID, portal ID and current time; parseJson
	   * returns flag, or 0 when flag is absent or null.
	   */
	  private void devieUUID() {
		  SoapAction<Integer> action = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "devicebook") {

  			@Override
  			protected Integer parseJson(String jsonString) throws Exception {
  				JSONObject json = new JSONObject(jsonString);
  				int result = 0;
  				if(!json.isNull("flag")){
  					result = json.getInt("flag");
  				}
  				isDevicebook = true;
  				return result;
  			}
  		};
  		action.addJsonParam("UUID", androidId);
  		action.addJsonParam("PhoneType", 1);
  		action.addJsonParam("menhuID", Constants.INDUSTRY_ID);
  		action.addJsonParam("IP", "");
  		// HH is a 24-hour field, so 15:04:05 is sent as 15:04:05.
  		action.addJsonParam("times", DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()));

  		action.setActionListener(new SoapAction.ActionListener<Integer>(){

			@Override
			public void onSucceed(Integer result) {
			}
			@Override
			public void onError(int resultCode) {
				// 失败时最多重试3次
				if (error < 3) {
					error += 1;
					// Resubmits a fresh request from inside the error callback; the counter, not
					// this call, bounds the chain.
					devieUUID();
				}else {
					error = 0;
				}
			}});
  		ProtocolManager.getProtocolManager().submitAction(action);
	}
	  
	  @Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// If unregisterReceiver throws, for example because onStart never registered it, the
			// exception is swallowed and timer.cancel below is skipped.
			unregisterReceiver(mReceiver); 
			timer.cancel();
		} catch (Exception e) {
		}
	}
	


	/**
	 * Fetches messages for this device; parseJson returns flag, or 0 when flag is absent or null,
	 * and may post a notification as a side effect.
	 */
	private void downloadData(){
		Log.i("info", "执行数据");
		 SoapAction<Integer> sAction = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "msg_getmsg") {

			@Override
			protected Integer parseJson(String jsonString) throws Exception {
				JSONObject json = new JSONObject(jsonString);
				int result = 0;
				if(!json.isNull("flag")){
					result = json.getInt("flag");
					JSONArray json2;
						// "msg" holds a JSON array encoded as a string; if it is missing or not an
						// array, parseJson throws.
						json2 = new JSONArray(json.getString("msg"));
						if (result == 1 && json2.length()>0) {
							// 只为第一条未读消息发送通知
							for (int i = 0; i < json2.length(); i++) {
								// json is reused for each array element, so from here on the outer
								// response is no longer referenced.
								json = json2.getJSONObject(i);
								// Example: msg
								// [{"isRead":1},{"isRead":0,"content":"a"},{"isRead":0}] posts one
								// notification with text "a" and stops at the break.
								if (!json.isNull("isRead") && json.getInt("isRead") == 0) {
									Notification n1 = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.app_name), System.currentTimeMillis());
									Intent sendIntent = new Intent(PushService.this, NotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									
									 // With request code 0 and FLAG_CANCEL_CURRENT, each
									 // notification replaces the previous pending intent.
									 n1.setLatestEventInfo(getApplicationContext(),getString(R.string.app_name), json.getString("content"), PendingIntent.getActivity(PushService.this, 0, sendIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));  
				                     n1.defaults |= n1.DEFAULT_SOUND;  
				                     n1.flags |= n1.FLAG_AUTO_CANCEL;  
				                     // The fixed ID R.string.app_name makes each new notification
				                     // replace the one already shown.
				                     nm.notify(R.string.app_name,n1);
				                     HAVINGNEW = true;
				                     break;
								}
							}
						}
				}
				return result;
			}

		};

  		sAction.setActionListener(new SoapAction.ActionListener<Integer>(){

			@Override
			public void onSucceed(Integer result) {
				
			}
			@Override
			public void onError(int resultCode) {
				// 失败时最多重试3次
				if (error < 3) {
					error += 1;
					downloadData();
				}else {
					error = 0;
				}
			}});
  		// AccountID is sent as a string, whereas devieUUID sends the same constant as menhuID
  		// unconverted.
  		sAction.addJsonParam("AccountID",Constants.INDUSTRY_ID+"");
  		sAction.addJsonParam("UUID", androidId);
  		sAction.addJsonParam("PhoneType", 1);
  		sAction.addJsonParam("IP", "");
  		ProtocolManager.getProtocolManager().submitAction(sAction);
	}
}
