package com.ralnevio.onecityapp.core.net;

/**
 * One frame of the socket channel: the command number (ProtoBasis.eCommand), an id and the
 * protobuf bytes of the message.
 */
public class Cocoon {

	public int cmdType;
	public long cmdId;
	public byte[] dat;

	public Cocoon(int cmd, long cmdId, byte[] dat) {
		this.cmdType = cmd;
		this.cmdId = cmdId;
		this.dat = dat;
	}
}
