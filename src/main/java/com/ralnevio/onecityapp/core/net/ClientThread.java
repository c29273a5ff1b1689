package com.ralnevio.onecityapp.core.net;

import android.util.Log;

public class ClientThread implements Runnable {
	/**
	 * Null until run() starts on its thread; sending before that throws NullPointerException.
	 */
	NettyClient nettyClient = null;
	@Override
	public void run() {
		nettyClient = new NettyClient();
		nettyClient.run();
	}

	/** Whether the channel run() opened is connected (a login cached later joins on it). */
	public boolean isConnected() {
		return nettyClient != null && nettyClient.getFuture() != null && nettyClient.getFuture().getChannel().isConnected();
	}

	public void sendMessage(int cmd,long cmdId,Message dat){
		this.nettyClient.sendMessage(cmd,cmdId, dat);
	}
	public void sendMessage(int cmd,long cmdId,byte[] byteArray){
		Log.i("info", "n"+nettyClient);
		this.nettyClient.sendMessage(cmd,cmdId,byteArray);
	}
	
}
