/*
 * Stand-in for the app's socket server: the frame of the channel and its netty 3 codec, the same
 * wire format as the app's core.net.Cocoon / CocoonDecoder / CocoonEncoder:
 * int length of what follows, int command number (ProtoBasis.eCommand), long id, protobuf bytes.
 */
package stubs.socket;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class Frame {

	/** Largest frame accepted, length prefix included. */
	static final int MAX_FRAME = 1024 * 1024;

	public final int cmd;
	public final long id;
	public final byte[] dat;

	public Frame(int cmd, long id, byte[] dat) {
		this.cmd = cmd;
		this.id = id;
		this.dat = dat;
	}

	/** A pipeline that reads and writes Frames, with the given handler last. */
	static ChannelPipeline pipeline(ChannelHandler handler) {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("frameDecoder", new LengthFieldBasedFrameDecoder(MAX_FRAME, 0, 4, 0, 4));
		pipeline.addLast("decoder", new Decoder());
		pipeline.addLast("encoder", new Encoder());
		pipeline.addLast("handler", handler);
		return pipeline;
	}

	static class Decoder extends OneToOneDecoder {
		@Override
		protected Object decode(ChannelHandlerContext ctx, Channel channel, Object msg) {
			ChannelBuffer buf = (ChannelBuffer) msg;
			int cmd = buf.readInt();
			long id = buf.readLong();
			byte[] dat = new byte[buf.readableBytes()];
			buf.readBytes(dat);
			return new Frame(cmd, id, dat);
		}
	}

	static class Encoder extends OneToOneEncoder {
		@Override
		protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) {
			Frame frame = (Frame) msg;
			ChannelBuffer buf = ChannelBuffers.buffer(4 + 4 + 8 + frame.dat.length);
			buf.writeInt(4 + 8 + frame.dat.length);
			buf.writeInt(frame.cmd);
			buf.writeLong(frame.id);
			buf.writeBytes(frame.dat);
			return buf;
		}
	}
}
