/*
 * Reacts to two broadcasts: the custom "android.alarm.wise.action" sends a one-off "devicebook"
 * request carrying the device's Android ID, and boot completion starts PushService. The request is
 * a SoapAction handed to ProtocolManager for submission, with no listener attached, so its outcome
 * is not reported back here.
 */
package com.ralnevio.onecityapp.shop.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;

import org.json.JSONObject;

//接受开机启动广播
public class BootBroadcastReceiver extends BroadcastReceiver  {  
  
    @Override  
    public void onReceive(Context context, Intent intent) {  
        String action = intent.getAction();  
        // The log tag is PushService's class name, not this receiver's, so these entries appear
        // under the service's tag.
        Log.w(PushService.class.getName(), "onStart");  
  
        if ("android.alarm.wise.action".equals(action)) {  
        	downloadData(context);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {  
        	// 启动服务  
        	Intent serviceIntent = new Intent(context, PushService.class);  
        	context.startService(serviceIntent);  
        }  
    }  
  
    
  /**
   * Unlike PushService.devieUUID, this request carries no menhuID or times parameters and does not
   * mark the device as registered.
   */
  private void downloadData(final Context context){
	  //UUID
	  String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		  SoapAction<Integer> sAction = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "devicebook") {

  			// Prints the response and returns 1 whatever it contains; the JSONObject constructor
  			// still throws if the body is not a JSON object.
  			@Override
  			protected Integer parseJson(String jsonString) throws Exception {
  				JSONObject json = new JSONObject(jsonString);
  				System.out.println(json);
  				int result = 1;
  				return result;
  			}

  		};
  		sAction.addJsonParam("UUID", androidId);
  		sAction.addJsonParam("PhoneType", 1);
  		sAction.addJsonParam("IP", "");
  		ProtocolManager.getProtocolManager().submitAction(sAction);
	}
}
