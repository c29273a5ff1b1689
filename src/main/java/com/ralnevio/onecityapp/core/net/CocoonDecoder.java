package com.ralnevio.onecityapp.core.net;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

/**
 * Turns one whole frame (its length prefix already stripped) into a Cocoon:
 * int command number, long id, then the protobuf bytes.
 */
public class CocoonDecoder extends OneToOneDecoder {

	@Override
	protected Object decode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
		if (!(msg instanceof ChannelBuffer)) {
			return msg;
		}
		ChannelBuffer buf = (ChannelBuffer) msg;
		int cmd = buf.readInt();
		long cmdId = buf.readLong();
		byte[] dat = new byte[buf.readableBytes()];
		buf.readBytes(dat);
		return new Cocoon(cmd, cmdId, dat);
	}
}
