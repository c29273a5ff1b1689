package com.ralnevio.onecityapp.core.net;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

/**
 * Writes a Cocoon as one frame: int length of what follows, int command number, long id, then
 * the protobuf bytes. The payload is copied here, on the thread that writes, because
 * NettyClient drops the Cocoon's bytes right after write().
 */
public class CocoonEncoder extends OneToOneEncoder {

	@Override
	protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
		if (!(msg instanceof Cocoon)) {
			return msg;
		}
		Cocoon cocoon = (Cocoon) msg;
		int size = cocoon.dat.length;
		ChannelBuffer buf = ChannelBuffers.buffer(4 + 4 + 8 + size);
		buf.writeInt(4 + 8 + size);
		buf.writeInt(cocoon.cmdType);
		buf.writeLong(cocoon.cmdId);
		buf.writeBytes(cocoon.dat);
		return buf;
	}
}
