/*
 * Runs SOAP requests on background threads. submitAction checks a SoapAction, wraps it in an
 * ActionTask on a cached thread pool and stores the returned Future on the action. The task builds
 * a "doAct" request from the action's namespace and parameters, calls the action's WSDL endpoint,
 * reduces the response to a string and passes it to the action's onFinish, or calls onError if the
 * call throws. The forTest flag is read by both: it skips validation and the network, and finishes
 * every action with a fixed string.
 */
package com.ralnevio.onecityapp.core.protocol;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ProtocolManager {

	private static ProtocolManager instance;
	// 已初始化为缓存线程池
	private ThreadPoolExecutor threadPool;

	//--------------用于测试-----------------
	private boolean forTest = false;
	
	private ProtocolManager() {
		threadPool = (ThreadPoolExecutor) Executors
				.newCachedThreadPool();
	}

	/**
	 * Creates the instance on the first call and returns that same instance on later calls.
	 */
	public static ProtocolManager getProtocolManager() {
		if (instance == null) {
			instance = new ProtocolManager();
		}
		return instance;
	}

	/**
	 * @param action
	 * @return true: 提交任务成功
	 */
	public boolean submitAction(SoapAction<?> action) {
		boolean submitted = false;
		// A null action is not queued, and neither is one whose isValid fails while forTest is
		// off; in both cases false is returned.
		if (action != null && (forTest || action.isValid())) {
			try {
				Future<?> furture = threadPool.submit(new ActionTask(action));
				// Gives the Future to the action so that SoapAction.cancel can stop the queued or
				// running task.
				action.setFuture(furture);
				submitted = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return submitted;
	}

	/**
	 * 返回实际的json串
	 */
	private String filterMassage(Object result) {
		// For a Vector, the first String element is returned: for a Vector of [x, "{...}"] where x
		// is not a String, the result is "{...}". A Vector with no String element falls through to
		// the Vector's own toString.
		if (result instanceof Vector) {
			Vector<?> orig = (Vector<?>) result;
			for (Object obj : orig) {
				if (obj instanceof String) {
					Log.i("test", "返回:" + obj.toString());
					return obj.toString();
				}
			}
		}
		return result.toString();
	}

	private class ActionTask implements Runnable {

		private SoapAction<?> action;
		
		public ActionTask(SoapAction<?> action) {
			this.action = action;
		}

		public void run() {
			if (forTest) {
				action.onFinish("d");
				return;
			}
			
			String targetNameSpace = action.getTargetNameSpace();
			// 创建请求
			SoapObject soapObject = new SoapObject(targetNameSpace, "doAct");
			if (action.hasParams()) {
				// 存入属性
				action.putParams(soapObject);
				Log.i("info","请求信息"+soapObject);
			}
			
			// 使用soap1.2协议创建envelop
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					action.VERSION);
			envelope.setOutputSoapObject(soapObject);

			String wsdl = action.getWsdl();
			// The second argument is the timeout in milliseconds, so 180000 is three minutes.
			HttpTransportSE httpTranstation = new HttpTransportSE(wsdl, 180000);
			try {
				httpTranstation.call(action.getSoapAction(), envelope);
				Object result = envelope.getResponse();
				action.onFinish(filterMassage(result));
				// This return keeps a successful call from also reaching onError below; each
				// caught exception falls through to onError.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			action.onError();
		}
	}

}
